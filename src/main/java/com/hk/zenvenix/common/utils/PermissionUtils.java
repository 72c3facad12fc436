/*
 * Checks whether runtime permissions are granted to a Context, picking the image permission by
 * Android version.
 */
package com.hk.zenvenix.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Only reads the current grant state; it never asks the user for a permission.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * READ_MEDIA_IMAGES from Android 13 on, WRITE_EXTERNAL_STORAGE before.
     */
    public static boolean hasMediaImagesPermission(Context context) {
        // TIRAMISU is API 33, so a device on API 32 is checked for WRITE_EXTERNAL_STORAGE instead.
        return hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
