package com.hk.zenvenix.common.utils;

import android.content.pm.PackageManager;

import com.hk.zenvenix.base.HKConfig;

/**
 * Small flags kept in the SDK's preferences, and whether WeChat is on the device.
 */
public class CacheUtils {

    public static boolean getBoolean(String key) {
        return SPUtils.getInstance(HKConfig.SP_NAME).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SPUtils.getInstance(HKConfig.SP_NAME).put(key, value);
    }

    public static boolean isWxAvailable() {
        try {
            Utils.getApp().getPackageManager().getPackageInfo(HKConfig.WX_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
