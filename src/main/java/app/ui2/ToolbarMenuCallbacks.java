/*
 * Receives toolbar menu callbacks. Item selections are never consumed here. Presenter updates make
 * each registered menu provider prepare the menu, unless the toolbar's overflow menu is showing.
 * The toolbar passed in supplies both the presenter state and the provider list.
 */
package app.ui2;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.compat.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarMenuCallbacks implements EmptyLists, app.menu.MenuBuilderCallback {
    public final Toolbar toolbar;

    public ToolbarMenuCallbacks(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemSelected(app.menu.MenuBuilder menu, MenuItem item) {
        toolbar.getClass();
        // Returning false reports the item as not handled by this callback.
        return false;
    }

    @Override
    public final void onMenuPresenterUpdate(app.menu.MenuBuilder menu) {
        Toolbar toolbar = this.toolbar;
        ActionMenuPresenter presenter = toolbar.mMenuView.mPresenter;
        // Menu providers are only prepared while the overflow menu is not showing
        if (presenter == null || !presenter.isOverflowMenuShowing()) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed
            // during onPrepareMenu do not disturb the loop.
            Iterator iterator = ((CopyOnWriteArrayList) toolbar.mMenuHostHelper.mMenuProviders).iterator();
            while (iterator.hasNext()) {
                ((androidx.core.view.MenuProvider) iterator.next()).onPrepareMenu(menu);
            }
        }
    }
}
