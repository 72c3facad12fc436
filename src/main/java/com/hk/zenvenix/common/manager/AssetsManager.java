/*
 * Reads a whole asset file as UTF-8 text and parses it as a JSON object.
 */
package com.hk.zenvenix.common.manager;

import android.content.Context;

import com.hk.zenvenix.common.utils.HKLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsManager {

    /**
     * An empty JSONObject when the file is missing or is not a JSON object.
     */
    public static JSONObject readJsonFromAssets(Context context, String fileName) {
        // try-with-resources closes the asset stream on every path. A read error, a missing file
        // or text that is not a JSON object is logged and gives an empty object, so callers never
        // get null.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            HKLogger.e("readJsonFromAssets " + fileName + " fail: " + e);
            return new JSONObject();
        }
    }
}
