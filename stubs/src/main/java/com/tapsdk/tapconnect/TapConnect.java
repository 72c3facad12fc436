package com.tapsdk.tapconnect;

import android.app.Activity;

/**
 * Stand-in for TapTap's TapConnect SDK (the floating TapTap entry), which the registry does not
 * serve. It keeps only whether the entry shows.
 */
public class TapConnect {
    private static boolean entryVisible;

    public static void init(Activity activity, String clientId, String clientToken) {
    }

    public static void setEntryVisible(boolean visible) {
        entryVisible = visible;
    }

    // ---- test side ----

    public static boolean isEntryVisible() {
        return entryVisible;
    }
}
