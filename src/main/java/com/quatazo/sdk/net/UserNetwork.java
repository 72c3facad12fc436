/*
 * Builds request bodies for the login methods, registration, generated visitor accounts, SMS
 * codes, password reset and real-name verification. Each request is sent through BaseNetwork.post.
 * NetworkCallback listeners are wrapped in NetworkCallbackWrapper, and wxLogin's
 * NetworkResponseCallback is wrapped in NetworkResponseWrapper. Among the methods that build JSON,
 * only autoLogin passes a JSONException on to its listener, as onFailure(-200, "参数异常").
 */
package com.quatazo.sdk.net;

import android.text.TextUtils;

import com.hk.zenvenix.common.network.BaseNetwork;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkCallbackWrapper;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.network.NetworkResponseWrapper;
import com.hk.zenvenix.base.HKConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON bodies for the auth, account, SMS and real-name endpoints. Relative paths are
 * resolved to full URLs by HKConfig.getRealUrl.
 */
public class UserNetwork extends BaseNetwork {
    /**
     * Relative endpoint paths. auth paths handle login and token checks; user, sms and real-name
     * paths handle account management.
     */
    private static final String url_token_verify = "/auth/token/verify";
    private static final String url_account_login = "/auth/login/account";
    private static final String url_phone_login = "/auth/login/phone";
    private static final String url_one_key = "/auth/login/rapidauth";

    private static final String url_register = "/user/register";
    private static final String url_regular = "/user/account/regular";

    private static final String url_sms_send = "/sms/send";
    private static final String url_reset_password = "/user/password-reset";

    private static final String url_verify_realName = "/user/real-name-verify";

    private static final String url_wx = "/auth/login/wechat";

    public void accountRegister(String username, String password, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            // Registration sends both device parameters and ad info, like the login calls.
            addDeviceParams(jsonObject);
            addADInfoParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_register), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void autoLogin(long userId, String username, String token, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("username", username);
            jsonObject.put("token", token);
            addDeviceParams(jsonObject);
            // Token verification adds device parameters but no ad info, unlike the credential
            // logins.
            post(HKConfig.get().getRealUrl(url_token_verify), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(-200, "参数异常");
        }
    }

    public void accountLogin(String username, String password, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            addDeviceParams(jsonObject);
            addADInfoParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_account_login), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void phoneLogin(String phone, String code, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);
            addDeviceParams(jsonObject);
            addADInfoParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_phone_login), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void oneKeyLogin(String token, String carrier, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The carrier token is sent under the key "rapiauth_token".
            jsonObject.put("rapiauth_token", token);
            jsonObject.put("carrier", carrier);
            addDeviceParams(jsonObject);
            addADInfoParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_one_key), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRandAccount(NetworkCallback listener) {
        // The body is null because the server generates the account; VisitorModel reads username
        // and password from the response.
        post(HKConfig.get().getRealUrl(url_regular), null, new NetworkCallbackWrapper(listener));
    }

    public void sendSmsCodeWithLogin(String phone, NetworkCallback listener) {
        // Passing 0 and "" makes sendSmsCode omit user_id and token, so login and reset codes are
        // requested with phone and type only.
        sendSmsCode(phone, 0, "", "LOGIN", listener);
    }

    public void sendSmsCodeWithForgetPwd(String phone, NetworkCallback listener) {
        sendSmsCode(phone, 0, "", "PASSWORD_RESET", listener);
    }

    public void sendSmsCode(String phone, int userId, String token, String type, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            // Optional fields: for example, sendSmsCode(phone, 0, "", "LOGIN", l) produces a body
            // holding only phone and type, while a non-zero id and a token add user_id and token.
            if (userId != 0) {
                jsonObject.put("user_id", userId);
            }
            if (!TextUtils.isEmpty(token)) {
                jsonObject.put("token", token);
            }
            post(HKConfig.get().getRealUrl(url_sms_send), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetPassword(String phone, String code, String password, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);
            jsonObject.put("password", password);
            // Password reset sends device parameters but not ad info.
            addDeviceParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_reset_password), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw name and number go to the server; masking happens only in the cached user after a
     * successful response.
     */
    public void verifyRealName(String id_name, String id_number,long userId, String userName, String token, NetworkCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_name", id_name);
            jsonObject.put("id_number", id_number);
            jsonObject.put("username", userName);
            jsonObject.put("user_id", userId);
            jsonObject.put("token", token);
            post(HKConfig.get().getRealUrl(url_verify_realName), jsonObject, new NetworkCallbackWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a NetworkResponseCallback instead of NetworkCallback, so it is wrapped in
     * NetworkResponseWrapper.
     */
    public void wxLogin(String code, NetworkResponseCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            addDeviceParams(jsonObject);
            addADInfoParams(jsonObject);
            post(HKConfig.get().getRealUrl(url_wx), jsonObject, new NetworkResponseWrapper(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
