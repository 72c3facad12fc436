/*
 * Reads the host app's display label, version code and version name through the PackageManager of
 * the Application that Utils holds, so Utils.init must have run before any call.
 */
package com.hk.zenvenix.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's label and version, read from the PackageManager.
 */
public class AppUtils {

    public static String getAppName() {
        ApplicationInfo info = Utils.getApp().getApplicationInfo();
        return String.valueOf(Utils.getApp().getPackageManager().getApplicationLabel(info));
    }

    /**
     * -1 when the package info cannot be read.
     */
    public static long getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.getLongVersionCode();
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // A package without a versionName also gives "", so callers never receive null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package with flags 0; a lookup failure becomes null, which the two
     * getters turn into -1 and "".
     */
    private static PackageInfo getPackageInfo() {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
