package com.hk.zenvenix.common.utils;

import android.app.Application;

/**
 * Holds the Application for code that has no Context of its own.
 */
public class Utils {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
