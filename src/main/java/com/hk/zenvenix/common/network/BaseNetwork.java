/*
 * Sends JSON over HttpURLConnection from a shared cached thread pool. post serializes its body
 * before handing off, and get turns the object's fields into query parameters; both end in
 * request(). request() sends the body, reads the success or error stream, parses it as a JSON
 * object and picks the callback by its "code". The add*Params helpers copy app, device and ad
 * fields from DeviceManager into a caller's object.
 */
package com.hk.zenvenix.common.network;

import android.net.Uri;

import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.utils.AppUtils;
import com.hk.zenvenix.common.utils.HKLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON requests to the SDK's server. Each request runs on a background thread; an answer
 * {"code":0,"msg":..,"data":{..}} reaches onResponse with its data, any other code reaches
 * onFailure with the server's code and message, and an I/O error reaches onFailure with -1.
 * Callbacks are called on that background thread unless wrapped.
 */
public class BaseNetwork {
    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones, so requests don't
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Connecting and reading each get their own 15 s limit; running past either ends in onFailure
     * with -1.
     */
    private static final int TIMEOUT_MS = 15_000;

    public void post(String url, JSONObject jsonObject, NetworkResponseCallback callback) {
        post(url, jsonObject, Collections.<String, String>emptyMap(), callback);
    }

    public void post(final String url, JSONObject jsonObject, final Map<String, String> header,
                     final NetworkResponseCallback callback) {
        // The object becomes a string on the caller's thread, so changes made to it afterwards
        // don't reach the request; null sends "{}".
        final String body = jsonObject == null ? "{}" : jsonObject.toString();
        EXECUTOR.execute(() -> request("POST", url, body, header, callback));
    }

    /**
     * The JSON object's fields become the query parameters.
     */
    public void get(String url, JSONObject jsonObject, final NetworkResponseCallback callback) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value goes in as its string form, nested objects as JSON text. For example
                // {"uid":7} appends uid=7 after any query the URL already has.
                builder.appendQueryParameter(key, jsonObject.optString(key));
            }
        }
        final String fullUrl = builder.build().toString();
        EXECUTOR.execute(() -> request("GET", fullUrl, null, Collections.<String, String>emptyMap(), callback));
    }

    private void request(String method, String url, String body, Map<String, String> header,
                         NetworkResponseCallback callback) {
        HttpURLConnection connection = null;
        JSONObject answer;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Set for GET too, even though GET sends no body.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // Caller headers are set after the default, so they can replace Content-Type.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body is on the error stream, which may be null; a null
            // stream reads as "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            // An error status with an empty body fails with the HTTP status as its code. An error
            // status with a body is parsed like any answer, so its "code" decides.
            if (status >= 400 && text.isEmpty()) {
                callback.onFailure(status, "http " + status, null);
                return;
            }
            // A body that is not a JSON object, including an empty 2xx body, throws JSONException
            // and ends in onFailure with -1.
            answer = new JSONObject(text);
        } catch (IOException | JSONException e) {
            HKLogger.e(method + " " + url + " fail: " + e);
            // String.valueOf turns a null exception message into "null"; no data is passed.
            callback.onFailure(-1, String.valueOf(e.getMessage()), null);
            return;
        } finally {
            if (connection != null) {
                // finally also runs after the early onFailure calls, so the connection is released
                // on every path.
                connection.disconnect();
            }
        }
        // A missing "code" reads as -1, which means failure. Example: {"code":0} without data
        // gives onResponse with an empty object; {"code":1001,"msg":"x"} gives onFailure(1001,
        // "x", null).
        int code = answer.optInt("code", -1);
        JSONObject data = answer.optJSONObject("data");
        if (code == 0) {
            callback.onResponse(data == null ? new JSONObject() : data);
        } else {
            callback.onFailure(code, answer.optString("msg"), data);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream passed in is closed here once it is fully read.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The app and device fields that the server keeps with a login or order.
     */
    public void addDeviceParams(JSONObject jsonObject) {
        try {
            jsonObject.put("app", DeviceManager.getInstance().getAppInfo());
            jsonObject.put("device", DeviceManager.getInstance().getCommonDeviceInfo());
        } catch (JSONException e) {
            // The error is only printed; the object keeps whatever was put into it before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * The channel's ad info, when there is any.
     */
    public void addADInfoParams(JSONObject jsonObject) {
        JSONObject adInfo = DeviceManager.getInstance().getAdInfo();
        try {
            // An absent ad info is sent as an empty object, so "ad_info" is always present.
            jsonObject.put("ad_info", adInfo == null ? new JSONObject() : adInfo);
            jsonObject.put("atid", DeviceManager.getInstance().getAtId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getVersionCode() {
        return AppUtils.getAppVersionCode();
    }
}
