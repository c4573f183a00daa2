/*
 * Runnable with two jobs, picked by mode. Mode 0 treats the target as MainActivity and ends the
 * deck reorder overlay: it hides the container, resets its alpha, shows the main scroll content
 * and, if the flag is set, reorders the sections. Any other mode treats the target as a View and
 * shows the soft keyboard for it. The target is typed as KeyEvent.Callback because both Activity
 * and View implement it, and each branch casts to the type it needs.
 */
package app.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.selmelin.remote.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ViewActionRunnable implements Runnable {
    public final int mode;
    /**
     * Activity for mode 0 and View otherwise; a mismatched type fails with ClassCastException when
     * run.
     */
    public final KeyEvent.Callback view;
    /**
     * In mode 0, whether reorderMainSections is called; in other modes, whether the window insets
     * controller is tried before InputMethodManager.
     */
    public final boolean immediate;

    public ViewActionRunnable(KeyEvent.Callback view, boolean immediate, int mode) {
        this.mode = mode;
        this.view = view;
        this.immediate = immediate;
    }

    @Override
    public final void run() {
        int i = this.mode;
        boolean z = this.immediate;
        KeyEvent.Callback obj = this.view;
        switch (i) {
            case 0:
                finishDeckReorder(obj, z);
                return;
            default:
                showKeyboard(obj, z);
                return;
        }
    }

    private static void finishDeckReorder(KeyEvent.Callback obj, boolean reorder) {
        MainActivity activity = (MainActivity) obj;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        View container = activity.layoutDeckReorderContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutDeckReorderContainer");
            throw null;
        }
        container.setVisibility(8);
        View sameContainer = activity.layoutDeckReorderContainer;
        if (sameContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutDeckReorderContainer");
            throw null;
        }
        // Alpha is reset to fully opaque, so the container starts visible the next time it is
        // shown, whatever alpha it was left at.
        sameContainer.setAlpha(1.0f);
        View scrollMainContent = activity.scrollMainContent;
        if (scrollMainContent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scrollMainContent");
            throw null;
        }
        scrollMainContent.setVisibility(0);
        if (reorder) {
            // Sections are reordered only after the main content is visible again, and only when
            // the flag is set.
            activity.reorderMainSections();
        }
    }

    private static void showKeyboard(KeyEvent.Callback obj, boolean useInsetsController) {
        View view = (View) obj;
        WindowInsetsControllerCompat controller = null;
        if (useInsetsController) {
            // Below API 30, the controller is built from the hosting Activity's window; from API
            // 30, ViewCompat gets it from the view.
            if (Build.VERSION.SDK_INT < 30) {
                // Find the hosting activity's window through the context wrappers
                for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context)
                        .getBaseContext()) {
                    if (context instanceof Activity) {
                        Window window = ((Activity) context).getWindow();
                        if (window != null) {
                            controller = new WindowInsetsControllerCompat(window, view);
                        }
                        // The walk stops at the first Activity even if its window is null, which
                        // leaves controller null.
                        break;
                    }
                }
            } else {
                controller = ViewCompat.getWindowInsetsController(view);
            }
            // A null controller, for example when no Activity is found in the context chain, falls
            // through to the InputMethodManager path.
            if (controller != null) {
                controller.show(WindowInsetsCompat.Type.ime());
                return;
            }
        }
        Context context = view.getContext();
        // Also the only path when the flag is false; 1 is SHOW_IMPLICIT, a request the system may
        // decline.
        ContextCompat.getSystemService(context, InputMethodManager.class).showSoftInput(view, 1);
    }
}
