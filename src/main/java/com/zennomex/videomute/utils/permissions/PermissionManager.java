/*
 * Used as a builder: key sets the request code, permission the list and callback the receiver,
 * then ask stores the manager in the static pending slot and sends the request. The activity's
 * result handler must pass its arguments to handleResult. handleResult ignores other request
 * codes, splits the asked permissions into granted, denied and denied-for-good lists, clears
 * pending and calls the callback once.
 */
package com.zennomex.videomute.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.zennomex.videomute.utils.permissions.enums.PermissionEnum;
import com.zennomex.videomute.utils.permissions.interfaces.FullCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the Android runtime for permissions under a request code, and sorts the answer for the callback.
 */
public class PermissionManager {

    /**
     * Only one request is tracked: a second ask before the answer replaces the first, whose
     * callback then never runs.
     */
    private static PermissionManager pending;
    private int key;
    private PermissionEnum[] permissions;
    private FullCallback callback;

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void ask(Activity activity) {
        pending = this;
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].toString();
        }
        // The answer arrives later through the activity's onRequestPermissionsResult, not from
        // this call.
        ActivityCompat.requestPermissions(activity, names, key);
    }

    // A denied permission whose rationale the system no longer offers was denied for good.
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (pending == null || pending.key != requestCode) {
            return;
        }
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        ArrayList<PermissionEnum> asked = new ArrayList<>(Arrays.asList(pending.permissions));
        List<String> answered = Arrays.asList(permissions);
        // Example: WRITE and READ asked, answered -1 and 0, with a rationale for WRITE, give
        // granted READ, denied WRITE and nothing denied for good.
        for (PermissionEnum permission : asked) {
            // A permission absent from the answer, as with the empty arrays of an interrupted
            // request, goes through the rationale check like a denied one.
            int index = answered.indexOf(permission.toString());
            if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        FullCallback callback = pending.callback;
        // Cleared before the callback, so a new ask made from inside the callback stays pending.
        pending = null;
        callback.result(granted, denied, deniedForever, asked);
    }
}
