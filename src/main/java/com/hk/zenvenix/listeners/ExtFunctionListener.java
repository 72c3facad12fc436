package com.hk.zenvenix.listeners;

import java.util.Map;

/**
 * The answer of an ExtFunctionService call.
 */
public interface ExtFunctionListener {
    void onSuccess(Map<String, Object> result);

    void onFailed(int code, String msg);
}
