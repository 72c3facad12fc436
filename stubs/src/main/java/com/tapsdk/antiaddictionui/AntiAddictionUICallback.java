package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Stand-in for TapTap's anti-addiction UI SDK callback, which the registry does not serve.
 */
public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
