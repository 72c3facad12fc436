/*
 * Passes each outcome unchanged, data included, to the wrapped callback. It does this on the main
 * thread, so the callback may touch views.
 */
package com.hk.zenvenix.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.utils.ThreadUtils;

import org.json.JSONObject;

/**
 * Hands a request's outcome to a NetworkResponseCallback on the main thread.
 */
public class NetworkResponseWrapper implements NetworkResponseCallback {
    private final NetworkResponseCallback callback;

    public NetworkResponseWrapper(NetworkResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final int code, final String msg, @Nullable final JSONObject data) {
        // The callback runs after this method has returned, on the main thread, not on the request
        // thread.
        ThreadUtils.runOnMainThread(() -> callback.onFailure(code, msg, data));
    }

    @Override
    public void onResponse(@NonNull final JSONObject data) {
        ThreadUtils.runOnMainThread(() -> callback.onResponse(data));
    }
}
