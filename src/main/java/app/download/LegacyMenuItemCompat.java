/*
 * Forwards setShowAsAction unchanged to MenuController's static method.
 */
package app.download;

import android.view.MenuItem;

public class LegacyMenuItemCompat {
    @Deprecated
    public static void setShowAsAction(MenuItem item, int actionEnum) {
        MenuController.setShowAsAction(item, actionEnum);
    }
}
