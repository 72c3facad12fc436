package com.tapsdk.moment;

import android.app.Activity;

/**
 * Stand-in for TapTap's moment SDK TapMoment, which the registry does not serve. Nothing reads
 * its state, so init does nothing.
 */
public class TapMoment {
    public static void init(Activity activity, String clientId) {
    }
}
