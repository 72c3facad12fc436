/*
 * One-tap login: the access token and carrier go to HKNetWork. A failure posts the message, and a
 * success goes through the overridden postLoginResult, which tags the source "oneKey". No loading
 * indicator is shown or closed here.
 */
package com.quatazo.sdk.login.model;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.network.NetworkCallback;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class OneKeyViewModel extends LoginResultViewModel {

    /**
     * 一键登录操作
     */
    public void requestOneKeyLogin(String accessToken, String carrier) {
        HKNetWork.getInstance().oneKeyLogin(accessToken,
                                            carrier, new NetworkCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        postLoginFail(msg);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject data) {
                        HKUser hkUser = new HKUser().handJavaObject(data);
                        postLoginResult(hkUser);
                    }
                });
    }

    /**
     * The override applies to every inherited request on this instance as well, so an account
     * login made through it would also be tagged "oneKey".
     */
    @Override
    public void postLoginResult(HKUser hkUser) {
        LoginResult sucState = new LoginResult().sucState(hkUser);
        sucState.setLoginSource("oneKey");
        loginResult.setValue(sucState);
    }
}
