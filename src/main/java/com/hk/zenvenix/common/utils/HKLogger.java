/*
 * Writes SDK messages to Android's log at four levels, all under the HKSDK tag.
 */
package com.hk.zenvenix.common.utils;

import android.util.Log;

/**
 * SDK log output under one tag.
 */
public class HKLogger {
    private static final String TAG = "HKSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
