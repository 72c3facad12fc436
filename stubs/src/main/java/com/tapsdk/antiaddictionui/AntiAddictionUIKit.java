package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;

import java.util.HashMap;

/**
 * Stand-in for TapTap's anti-addiction UI SDK AntiAddictionUIKit, which the registry does not
 * serve. It keeps the config, the registered callback and the player's age range (-1 unknown,
 * also after exit). A test plays TapTap's part: it sets the age range and sends the states.
 */
public class AntiAddictionUIKit {
    private static Config config;
    private static AntiAddictionUICallback callback;
    private static int ageRange = -1;

    public static void init(Activity activity, Config cfg) {
        config = cfg;
    }

    public static void setAntiAddictionCallback(AntiAddictionUICallback cb) {
        callback = cb;
    }

    /**
     * The real kit checks the player here and answers through the callback; the test answers.
     */
    public static void startupWithTapTap(Activity activity, String userIdentifier) {
        if (config == null) {
            throw new IllegalStateException("AntiAddictionUIKit.init not called");
        }
    }

    public static int getAgeRange() {
        return ageRange;
    }

    public static void exit() {
        ageRange = -1;
    }

    // ---- test side: TapTap's answers ----

    public static void setAgeRange(int range) {
        ageRange = range;
    }

    public static void sendState(int state) {
        callback.onCallback(state, new HashMap<String, Object>());
    }
}
