/*
 * Handles SMS verification codes and WeChat login. requestVerifyCode sends the SMS and runs a
 * 60-second countdown that publishes the remaining seconds, then restores the default label.
 * startWXLogin gets an authorization string from WXAuthService, and requestWXLogin exchanges it
 * for a user tagged "wechat", while other successes are tagged "phone". The no-argument onCleared
 * stops the timer; logging out of WeChat needs the separate onCleared(Activity).
 */
package com.quatazo.sdk.login.model;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.livedata.Result;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.hk.zenvenix.service.thridlogin.WXAuthService;
import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.data.state.VerifyCodeState;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class PhoneCodeModel extends LoginResultViewModel {
    private final MutableResult<VerifyCodeState> countDownTime;
    private final String verifyCodeDefaultStr;
    private CountDownTimer downTimer;
    private WXAuthService wxAuthService;

    public PhoneCodeModel() {
        super();
        countDownTime = new MutableResult<>();
        verifyCodeDefaultStr = ResourceUtil.getString("hk_verify_code");
    }

    public Result<VerifyCodeState> getCountDownTime() {
        return countDownTime;
    }

    public void requestVerifyCode(String phone, String useType) {
        if (downTimer == null) {
            // Built once and reused. Each tick posts whole seconds by integer division, so 59500
            // ms shows "59s", and onFinish posts the default label with the true flag.
            downTimer = new CountDownTimer(60_000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownTime.setValue(new VerifyCodeState(
                            (millisUntilFinished / 1000L) + "s"));
                }

                @Override
                public void onFinish() {
                    countDownTime.setValue(new VerifyCodeState(verifyCodeDefaultStr, true));
                }
            };
        }
        showLoading();
        HKNetWork.getInstance().sendSmsCode(phone, 0, "", useType, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                showToastText(ResourceUtil.getString("hk_verify_code_error"));
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                closeLoading();
            }
        });
        // The countdown starts right after the send without waiting for the response, and a
        // failure only shows a toast.
        downTimer.start();
    }

    /**
     * 开始微信授权登录
     */
    public void startWXLogin(Activity activity) {
        wxAuthService = WXAuthService.getInstance();
        wxAuthService.loginIn(activity, new LoginCallback<String>() {
            @Override
            public void onLoginSuccess(String data) {
                // The string from WeChat authorization is what gets exchanged with the server.
                requestWXLogin(data);
                HKLogger.i("onLoginSuccess" + data);
            }

            @Override
            public void onLoginFail(String message) {
                closeLoading();
                showToastText(message);
            }
        });
    }

    private void requestWXLogin(@NonNull String data) {
        showLoading();
        HKNetWork.getInstance().wxLogin(data, new NetworkResponseCallback() {
            @Override
            public void onFailure(int code, String msg, @Nullable JSONObject data) {
                closeLoading();
                postLoginFail(msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                closeLoading();
                HKUser hkUser = new HKUser().handJavaObject(data);
                // This posts directly instead of calling postLoginResult, so the source stays
                // "wechat" rather than "phone".
                LoginResult sucState = new LoginResult().sucState(hkUser);
                sucState.setLoginSource("wechat");
                loginResult.setValue(sucState);
            }
        });
    }

    /**
     * Not a lifecycle callback: the screen must call it with its activity to log out of the WeChat
     * service.
     */
    public void onCleared(Activity thisActivity) {
        if (wxAuthService != null) {
            wxAuthService.loginOut(thisActivity, null);
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        HKLogger.e("PhoneCodeModel onCleared");
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    public void postLoginResult(HKUser hkUser) {
        LoginResult sucState = new LoginResult().sucState(hkUser);
        sucState.setLoginSource("phone");
        loginResult.setValue(sucState);
    }
}
