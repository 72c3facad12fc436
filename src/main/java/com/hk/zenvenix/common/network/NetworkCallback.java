package com.hk.zenvenix.common.network;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A request's outcome without the failure data; see NetworkCallbackWrapper.
 */
public interface NetworkCallback {
    void onFailure(int code, String msg);

    void onResponse(@NonNull JSONObject data);
}
