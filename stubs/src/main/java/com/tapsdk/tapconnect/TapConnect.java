package com.tapsdk.tapconnect;

import android.app.Activity;

/**
 * Stand-in for TapTap's TapConnect SDK (the floating TapTap entry), which the registry does not
 * serve. Nothing reads its state, so both calls do nothing.
 */
public class TapConnect {
    public static void init(Activity activity, String clientId, String clientToken) {
    }

    public static void setEntryVisible(boolean visible) {
    }
}
