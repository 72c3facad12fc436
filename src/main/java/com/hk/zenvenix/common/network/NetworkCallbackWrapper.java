/*
 * Adapts a NetworkCallback to the NetworkResponseCallback that BaseNetwork calls, and posts each
 * outcome to the main thread through ThreadUtils.
 */
package com.hk.zenvenix.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.utils.ThreadUtils;

import org.json.JSONObject;

/**
 * Hands a request's outcome to a NetworkCallback on the main thread.
 */
public class NetworkCallbackWrapper implements NetworkResponseCallback {
    private final NetworkCallback callback;

    public NetworkCallbackWrapper(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final int code, final String msg, @Nullable JSONObject data) {
        // The failure data is dropped because NetworkCallback.onFailure has no parameter for it.
        ThreadUtils.runOnMainThread(() -> callback.onFailure(code, msg));
    }

    @Override
    public void onResponse(@NonNull final JSONObject data) {
        ThreadUtils.runOnMainThread(() -> callback.onResponse(data));
    }
}
