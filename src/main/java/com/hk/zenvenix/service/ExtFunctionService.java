/*
 * Lets a game call a channel's extra functions by name; isSupported says whether a name is
 * handled.
 */
package com.hk.zenvenix.service;

import android.app.Activity;

import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.listeners.ExtFunctionListener;

import java.util.Map;

/**
 * A channel's extra functions, called by name.
 */
public interface ExtFunctionService extends IService {
    boolean isSupported(String method);

    /**
     * The result, or a failure code, arrives through the listener.
     */
    void callFunction(Activity activity, String method, Map<String, Object> params,
                      ExtFunctionListener listener);
}
