/*
 * Gets the asked permissions in request order plus three lists that split them by answer; each
 * asked permission lands in exactly one of the three.
 */
package com.zennomex.videomute.utils.permissions.interfaces;

import com.zennomex.videomute.utils.permissions.enums.PermissionEnum;

import java.util.ArrayList;

public interface FullCallback {
    void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked);
}
