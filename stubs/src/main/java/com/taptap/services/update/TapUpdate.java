package com.taptap.services.update;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for TapTap's update SDK TapUpdate, which the registry does not serve. updateGame keeps
 * the callback of the update it shows; a test plays the player's part with cancel().
 */
public class TapUpdate {
    private static TapUpdateCallback pending;

    public static void init(Context context, String clientId, String clientToken) {
    }

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        pending = callback;
    }

    // ---- test side ----

    /**
     * Whether an update is showing.
     */
    public static boolean isShowing() {
        return pending != null;
    }

    public static void cancel() {
        TapUpdateCallback callback = pending;
        pending = null;
        callback.onCancel();
    }
}
