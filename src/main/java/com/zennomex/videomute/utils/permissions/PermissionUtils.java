/*
 * isGranted is true only when every given permission is granted, and also when none is given.
 * openApplicationSettings opens the system details screen of the named package, where the user can
 * grant a permission that was denied for good.
 */
package com.zennomex.videomute.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.zennomex.videomute.utils.permissions.enums.PermissionEnum;

public class PermissionUtils {

    public static boolean isGranted(Context context, PermissionEnum... permissions) {
        for (PermissionEnum permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission.toString()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void openApplicationSettings(Activity activity, String packageName) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }
}
