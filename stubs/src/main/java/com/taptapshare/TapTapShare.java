package com.taptapshare;

import android.app.Activity;

/**
 * Stand-in for TapTap's share SDK TapTapShare, which the registry does not serve. share answers
 * the result code a test set with setResultCode (0 shared, -1 TapTap not installed).
 */
public class TapTapShare {
    private static int resultCode;

    public int share(Activity activity) {
        return resultCode;
    }

    // ---- test side ----

    public static void setResultCode(int code) {
        resultCode = code;
    }
}
