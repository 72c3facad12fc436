/*
 * Holds process-wide configuration values in a map, filled from JSON objects or from single
 * entries and read back through lenient typed getters. A ConcurrentHashMap cannot hold null, so a
 * null or JSON null value removes the key. The getters never throw for a missing or badly typed
 * key; they fall back to "", 0 or false.
 */
package com.hk.zenvenix.common.config;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's key-value configuration: hk_config.json plus values added at run time.
 */
public class Configs {
    private static final Configs INSTANCE = new Configs();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static Configs get() {
        return INSTANCE;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void addConfigWithJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Keys are applied one at a time, so a key already present is overwritten, and values keep
        // their JSON types, such as a nested JSONObject.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            addConfigValue(key, json.opt(key));
        }
    }

    /**
     * A null value removes the key.
     */
    public void addConfigValue(String key, Object value) {
        // opt returns JSONObject.NULL for an explicit JSON null; both it and a Java null clear the
        // key, because the map rejects null values.
        if (value == null || value == JSONObject.NULL) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object getConfigValue(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        // A numeric value is truncated, so 2.9 gives 2.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // A string such as "12" parses to 12; "1.5" or " 12" throws, which gives 0.
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * true for Boolean true, "true", or a non-zero number.
     */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // The number is truncated before the test, so 0.5 counts as false.
            return ((Number) value).intValue() != 0;
        }
        // A missing key becomes the text "null" and gives false; "TRUE" gives true because the
        // case is ignored.
        return "true".equalsIgnoreCase(String.valueOf(value));
    }
}
