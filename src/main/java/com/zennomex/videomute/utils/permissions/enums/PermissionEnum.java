/*
 * toString gives the manifest permission string. PermissionManager and PermissionUtils pass that
 * string to Android and match answers by it, so each constant must map to a distinct string.
 */
package com.zennomex.videomute.utils.permissions.enums;

import android.Manifest;

public enum PermissionEnum {
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
