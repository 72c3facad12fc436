/*
 * Gives a channel with no extra functions a service that refuses each one.
 */
package com.hk.zenvenix.service.impl;

import android.app.Activity;

import com.hk.zenvenix.listeners.ExtFunctionListener;
import com.hk.zenvenix.service.ExtFunctionService;

import java.util.Map;

/**
 * Supports no function: every call is refused with -2.
 */
public class DefaultExtFunctionService implements ExtFunctionService {
    @Override
    public boolean isSupported(String method) {
        // Returns false for any name, so callers who check first never reach callFunction.
        return false;
    }

    @Override
    public void callFunction(Activity activity, String method, Map<String, Object> params,
                             ExtFunctionListener listener) {
        // Answers at once on the caller's thread with -2; the listener must not be null.
        listener.onFailed(-2, "not support");
    }
}
