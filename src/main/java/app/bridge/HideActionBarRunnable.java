/*
 * Runs a deferred step on an action bar host, chosen by kind. Kind 0 finishes hiding the action
 * bar: in overlay mode it resets the content and container translations, hides the container,
 * drops the action mode view, finishes any pending action mode callback and requests fresh insets.
 * Any other kind only drops the action mode view and requests a relayout of the container.
 */
package app.bridge;

import actionmode.ActionModeHandler;
import anim.ActivityScopes;
import viewcompat.InsetsCache;
import viewcompat.InsetsDispatch;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class HideActionBarRunnable extends ActivityScopes {
    public final int kind;
    public final ActionBarHost actionBarHost;

    public HideActionBarRunnable(ActionBarHost actionBarHost, int kind) {
        this.kind = kind;
        this.actionBarHost = actionBarHost;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ActionBarHost actionBarHost = this.actionBarHost;
        switch (kind) {
            case 0:
                // Translations reset only in overlay mode and only when a content view exists.
                if (actionBarHost.overlayMode) {
                    View view = actionBarHost.contentView;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        actionBarHost.actionBarContainer.setTranslationY(0.0f);
                    }
                }
                actionBarHost.actionBarContainer.setVisibility(8);
                actionBarHost.actionBarContainer.setTransitioning(false);
                actionBarHost.actionModeView = null;
                ActionModeHandler actionMode = actionBarHost.actionModeCallback;
                // The token and callback are cleared after finish so the same mode is finished at
                // most once.
                if (actionMode != null) {
                    actionMode.finish(actionBarHost.actionModeToken);
                    actionBarHost.actionModeToken = null;
                    actionBarHost.actionModeCallback = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = actionBarHost.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    WeakHashMap views = InsetsCache.views;
                    InsetsDispatch.requestApplyInsets(actionBarOverlayLayout);
                }
                return;
            default:
                // Non-zero kinds keep the container's visibility and just relayout it.
                actionBarHost.actionModeView = null;
                actionBarHost.actionBarContainer.requestLayout();
                return;
        }
    }
}
