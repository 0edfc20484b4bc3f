package com.peltenor.permissions.listener;

/**
 * Result of a permission request made through PermissionActivity.Permission.
 */
public interface PermissionListener {
    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);
}
