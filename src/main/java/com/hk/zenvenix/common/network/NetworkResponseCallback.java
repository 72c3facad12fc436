package com.hk.zenvenix.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A request's outcome: the answer's data on success, or the server's code, message and data.
 */
public interface NetworkResponseCallback {
    void onFailure(int code, String msg, @Nullable JSONObject data);

    void onResponse(@NonNull JSONObject data);
}
