/*
 * Base for the login screens. Account, phone and register requests each call HKNetWork. A failure
 * closes loading and posts a LoginResult that carries only the message. A success builds an HKUser
 * from the response and calls postLoginResult(HKUser), which subclasses override to tag the source
 * or reroute it. All outcomes share one loginResult, exposed through the read-only Result type.
 */
package com.quatazo.sdk.login.model;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.livedata.Result;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class LoginResultViewModel extends BaseViewModel {
    /**
     * 登陆的结果数据或者错误消息
     */
    protected final MutableResult<LoginResult> loginResult;

    public LoginResultViewModel() {
        super();
        loginResult = new MutableResult.Builder<LoginResult>().create();
    }

    public Result<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void requestAccountLogin(final String account, final String pwd) {
        HKNetWork.getInstance().accountLogin(account, pwd, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                HKLogger.i("requestAccountLogin fail " + msg);
                closeLoading();
                postLoginFail(msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                // The typed account and password seed the HKUser before the response is applied,
                // whereas phone login starts from an empty HKUser.
                HKUser hkUser = new HKUser(account, pwd).handJavaObject(data);
                postLoginResult(hkUser);
            }
        });
    }

    public void requestPhoneLogin(String phone, String verifyCode) {
        HKNetWork.getInstance().phoneLogin(phone, verifyCode, new NetworkCallback() {

            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                postLoginFail(msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                HKUser hkUser = new HKUser().handJavaObject(data);
                postLoginResult(hkUser);
            }
        });
    }

    public void requestRegister(final String account, final String pwd) {
        HKNetWork.getInstance().accountRegister(account, pwd, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                closeLoading();
                postLoginFail(msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                // Registration reuses the login result flow, so a successful registration reaches
                // observers as a login success.
                HKUser hkUser = new HKUser(account, pwd).handJavaObject(data);
                postLoginResult(hkUser);
            }
        });
    }

    /**
     * Only the message is set, so observers that test isSuc treat this as a failure.
     */
    public void postLoginFail(String message) {
        LoginResult loginResult = new LoginResult();
        loginResult.message = message;
        this.loginResult.setValue(loginResult);
    }

    public void postLoginResult(HKUser hkUser) {
        LoginResult sucState = new LoginResult().sucState(hkUser);
        loginResult.setValue(sucState);

    }

    /**
     * Sets code, message and data explicitly; HistoryViewModel uses this for failures with a
     * server code or 10101.
     */
    public void postLoginResult(int code, String msg, HKUser data) {
        LoginResult result = new LoginResult();
        result.code = code;
        result.data = data;
        result.message = msg;
        loginResult.setValue(result);
    }
}
