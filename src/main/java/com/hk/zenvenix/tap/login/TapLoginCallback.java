package com.hk.zenvenix.tap.login;

import android.app.Activity;

import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.data.LoginResult;

/**
 * Carries an HK login that TapSDK started (a cached HK account) to the game's callback.
 */
public class TapLoginCallback implements LoginCallback<LoginResult> {
    private final LoginCallback<LoginResult> callback;

    /**
     * @param activity the game's activity the login started from; LoginManager opens the screens
     *                 itself, so nothing here needs it
     */
    public TapLoginCallback(Activity activity, LoginCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(LoginResult data) {
        callback.onLoginSuccess(data);
    }

    @Override
    public void onLoginFail(LoginResult data) {
        callback.onLoginFail(data);
    }
}
