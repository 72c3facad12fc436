/*
 * Reads the IMEI, MEID and IMSI through the TelephonyManager, and gives "" rather than null or an
 * exception whenever a value can't be read. Every getter first goes through telephony(), which
 * answers null on Android 10 and later, without READ_PHONE_STATE, or without an app context, so
 * each result is then "". The public getters only pick slot 0 or 1 for the private helpers; the
 * IMSI has no slot argument.
 */
package com.hk.zenvenix.common.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.PermissionUtils;
import com.hk.zenvenix.common.utils.Utils;

/**
 * Reads the phone's IMEI, MEID and IMSI per SIM slot. They need READ_PHONE_STATE, and from
 * Android 10 on only privileged apps may read them, so ordinary apps get "".
 */
public class THelper {

    /**
     * Created eagerly, so getInstance needs no lock; the helper keeps no state of its own.
     */
    private static final THelper INSTANCE = new THelper();

    private THelper() {
    }

    public static THelper getInstance() {
        return INSTANCE;
    }

    public String getImei0() {
        return getImei(0);
    }

    public String getImei1() {
        return getImei(1);
    }

    public String getImsi0() {
        TelephonyManager tm = telephony();
        try {
            // Any exception from the system call is logged and turned into "", the same answer as
            // an unreadable id.
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            HKLogger.w("getImsi fail: " + e);
            return "";
        }
    }

    public String getMeid0() {
        return getMeid(0);
    }

    public String getMeid1() {
        return getMeid(1);
    }

    @SuppressWarnings("deprecation")
    private String getImei(int slot) {
        TelephonyManager tm = telephony();
        try {
            if (tm == null) {
                return "";
            }
            // getImei exists only from Android 8 (O); below it the older getDeviceId(slot) is the
            // per-slot call used.
            return nonNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot));
        } catch (Exception e) {
            HKLogger.w("getImei fail: " + e);
            return "";
        }
    }

    private String getMeid(int slot) {
        TelephonyManager tm = telephony();
        try {
            // getMeid also exists only from Android 8, so earlier versions answer "" without
            // calling it.
            return tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? "" : nonNull(tm.getMeid(slot));
        } catch (Exception e) {
            HKLogger.w("getMeid fail: " + e);
            return "";
        }
    }

    /** The TelephonyManager when the ids are readable at all, else null. */
    private TelephonyManager telephony() {
        Context context = Utils.getApp();
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
