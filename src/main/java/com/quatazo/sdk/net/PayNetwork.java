/*
 * Adds order requests between UserNetwork and HKNetWork: an order preview, and a payment status
 * check for one order id. Each posts the user id, username and token. Unlike most UserNetwork
 * calls, the NetworkResponseCallback is passed to post unwrapped, and a JSONException is reported
 * as onFailure(-200, "参数异常", null).
 */
package com.quatazo.sdk.net;

import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.base.HKConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNetwork extends UserNetwork {

    public void previewOrderInfo(long userId, String username, String token, NetworkResponseCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("username", username);
            jsonObject.put("token", token);
            // The endpoint path is resolved to a full URL by HKConfig.getRealUrl.
            post(HKConfig.get().getRealUrl("/order/preview"), jsonObject, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(-200, "参数异常", null);
        }
    }

    public void checkPayResult(String orderId,long userId, String username, String token, NetworkResponseCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same session fields as previewOrderInfo, with order_id added to identify which
            // payment to check.
            jsonObject.put("user_id", userId);
            jsonObject.put("username", username);
            jsonObject.put("token", token);
            jsonObject.put("order_id", orderId);
            post(HKConfig.get().getRealUrl("/order/check/status"), jsonObject, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(-200, "参数异常", null);
        }
    }

}
