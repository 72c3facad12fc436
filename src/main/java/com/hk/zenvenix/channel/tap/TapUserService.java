/*
 * Adapts the default user service to the Tap channel by running each DefaultUserService method
 * first and then forwarding the call to the TapSDK singleton. init starts TapSDK with the
 * activity, then initialises HKUserApi with the caller's listener. login turns a TapSDK result
 * into a UserInfo for the caller's LoginListener, and sends a cancel or failure to the matching
 * listener method. setLogoutListener registers the listener with HKUserApi, and installs a TapSDK
 * logout callback that logs the HKGameSDK out as well.
 */
package com.hk.zenvenix.channel.tap;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hk.zenvenix.channel.HKUserApi;
import com.hk.zenvenix.entity.UserInfo;
import com.hk.zenvenix.listeners.InitListener;
import com.hk.zenvenix.listeners.LoginListener;
import com.hk.zenvenix.listeners.LogoutListener;
import com.hk.zenvenix.service.impl.DefaultUserService;
import com.hk.zenvenix.tap.TapSDK;
import com.quatazo.sdk.HKGameSDK;
import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.callback.LogoutCallback;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;

public class TapUserService extends DefaultUserService {

    @Override
    public void init(Activity activity, @NonNull InitListener listener) {
        super.init(activity, listener);
        TapSDK.getInstance().initSDK(activity);
        HKUserApi.getInstance().init(activity, listener);
    }

    @Override
    public void login(Activity activity, @NonNull final LoginListener listener) {
        super.login(activity, listener);
        TapSDK.getInstance().login(activity, new LoginCallback<LoginResult>() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                // loginResult.data is read without a null check, so a success result must carry a
                // user.
                HKUser user = loginResult.data;
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(user.getUserId());
                // The SDK user id is the same numeric id turned into a string. For example, 1024
                // becomes "1024".
                userInfo.setSdkUserID("" + user.getUserId());
                userInfo.setAccessToken(user.getAccessToken());
                // The boolean old-account flag is stored as an int: 1 for true and 0 for false.
                userInfo.setIsOld(user.isOld() ? 1 : 0);
                listener.onSuccess(userInfo);
            }

            @Override
            public void onLoginFail(LoginResult loginResult) {
                // A cancelled login goes to onCancel. Every other code goes to onFailed with its
                // code and message unchanged.
                if (loginResult.code == LoginResult.CODE_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFailed(loginResult.code, loginResult.message);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        TapSDK.getInstance().logout();
    }

    @Override
    public void setLogoutListener(@NonNull LogoutListener callback) {
        super.setLogoutListener(callback);
        HKUserApi.getInstance().setLogoutListener(callback);

        // The TapSDK logout callback exists only after this method has run, so earlier TapSDK
        // logouts reach nothing here.
        TapSDK.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // A logout that finishes on the TapSDK side is passed on to HKGameSDK, keeping
                // both sessions ended together.
                HKGameSDK.getInstance().logout();
            }
        });
    }
}
