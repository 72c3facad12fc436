/*
 * Decides whether the app runs in an emulator by joining several Build fields into one lowercase
 * string and searching it for known markers. It then checks two exact build values, and last the
 * operator name the telephony service reports. Any match returns true at once, and errors in the
 * telephony step give false.
 */
package com.hk.zenvenix.common.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Tells an emulator from a phone by the build markers emulator images carry.
 */
public class EmulatorUtil {

    private static final String[] MARKERS = {"generic", "goldfish", "ranchu", "sdk_gphone", "google_sdk",
            "emulator", "android sdk built for", "genymotion", "vbox86", "robolectric"};

    public static boolean isEmulator(Context context) {
        // Fields are joined with '|' and a null field becomes "null"; Locale.ROOT keeps the
        // lowercasing the same on every device locale.
        String builds = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT
                + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.DEVICE).toLowerCase(Locale.ROOT);
        for (String marker : MARKERS) {
            if (builds.contains(marker)) {
                return true;
            }
        }
        // String.valueOf keeps a null FINGERPRINT from throwing; it becomes "null", which does not
        // start with "unknown".
        if ("sdk".equals(Build.PRODUCT) || String.valueOf(Build.FINGERPRINT).startsWith("unknown")) {
            return true;
        }
        // The stock emulator's radio reports the operator "Android".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return false;
        }
    }
}
