/*
 * Wraps one private SharedPreferences file of the Application, named by the caller; it needs
 * Utils.init to have run first.
 */
package com.hk.zenvenix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the Application by file name.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        // Builds a new wrapper on every call, so nothing is cached here.
        return new SPUtils(name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as "", never null.
        return sp.getString(key, "");
    }

    public void put(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
