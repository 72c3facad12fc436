/*
 * Notified by HKGameSDK.logout after the current user is cleared.
 */
package com.quatazo.sdk.callback;

public interface LogoutCallback {
    void onLogoutSuccess();
}
