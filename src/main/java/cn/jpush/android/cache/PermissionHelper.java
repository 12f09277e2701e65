/*
 * Returns the permissions that this app's own package requests in its manifest. It returns null if
 * the package lookup fails, or if the package requests no permissions.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Permission helper
 * Reads the permissions requested by the package
 */
public final class PermissionHelper {


    public static String[] getRequestedPermissions(Context context) {
        String pckName = context.getPackageName();
        String[] requestedPermissions = null;
        PackageManager pckMgr = context.getPackageManager();

        try {
            PackageInfo packageInfo = pckMgr.
                    getPackageInfo(pckName, PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logNameNotFound();
        }

        return requestedPermissions;
    }
}
