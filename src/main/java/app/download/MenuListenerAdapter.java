/*
 * Adapts menu item callbacks to a MenuCallback. Selection and check events are passed straight
 * through, and the callback's boolean result is returned as it is.
 */
package app.download;

import android.view.MenuItem;

class MenuListenerAdapter implements MenuItemListeners.OnMenuItemActionListener {
    final MenuController.MenuHost hostMenu;
    final MenuController.MenuCallback callback;

    MenuListenerAdapter(MenuController.MenuHost menu, MenuController.MenuCallback callback) {
        this.hostMenu = menu;
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return callback.onMenuItemSelected(item);
    }

    @Override
    public boolean onMenuItemChecked(MenuItem item) {
        return callback.onMenuItemChecked(item);
    }
}
