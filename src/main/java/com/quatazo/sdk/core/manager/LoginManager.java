package com.quatazo.sdk.core.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.core.event.LiveDataBus;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.login.AutoLoginActivity;
import com.quatazo.sdk.login.PhoneLoginActivity;
import com.quatazo.sdk.login.event.LoginResultEvent;

/**
 * Entry of the HK login: opens the auto-login for the cached account or the phone login, and
 * hands the result of whichever screen finishes the login to the caller's callback.
 */
public class LoginManager {
    private LoginCallback<LoginResult> loginCallback;

    private LoginManager() {
    }

    private static class SingleHolder {
        public static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager inst() {
        return SingleHolder.INSTANCE;
    }

    public void doLogin(Activity activity, LoginCallback<LoginResult> callback) {
        loginCallback = callback;
        // A new login: screens opened from now on must not see the previous login's result.
        LiveDataBus.of(LoginResultEvent.class).getLoginResult().setValue(null);
        if (!TextUtils.isEmpty(UserManager.getInstance().getCacheUserName())) {
            AutoLoginActivity.actionStart(activity);
        } else if (callback.isPrivacyAgree()) {
            PhoneLoginActivity.actionStart(activity, true);
        } else {
            PhoneLoginActivity.actionStart(activity);
        }
    }

    public void onLoginResult(LoginResult result) {
        if (result.isSuc()) {
            UserManager.getInstance().setUser(result.data);
        }
        LiveDataBus.of(LoginResultEvent.class).getLoginResult().setValue(result);
        if (loginCallback == null) {
            return;
        }
        if (result.isSuc()) {
            loginCallback.onLoginSuccess(result);
        } else {
            loginCallback.onLoginFail(result);
        }
    }
}
