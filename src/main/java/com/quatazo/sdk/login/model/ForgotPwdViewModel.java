/*
 * Resets a password over the network using the phone, the verification code and the new password,
 * and inherits the SMS countdown from PhoneCodeModel. Loading is shown for the request. A failure
 * shows a fixed network-error toast and ignores the server message, while success posts the string
 * "success" to the action result.
 */
package com.quatazo.sdk.login.model;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class ForgotPwdViewModel extends PhoneCodeModel {

    private MutableResult<String> result = new MutableResult<>();

    public MutableResult<String> getActionResult() {
        return result;
    }

    public void requestResetPassword(String phone, String verifyCode, String pwdStr) {
        showLoading();
        HKNetWork.getInstance().resetPassword(phone, verifyCode, pwdStr, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                showToastText(ResourceUtil.getString("hk_tips_net_error"));
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                closeLoadingAsync();
                result.setValue("success");
            }
        });
    }
}
