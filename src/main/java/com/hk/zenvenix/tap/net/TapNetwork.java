/*
 * Points the shared channel network code at the TapTap paths for login verify and order create,
 * and adds one request for the current account's paid amount.
 */
package com.hk.zenvenix.tap.net;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.channel.BaseChannelNetwork;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkCallbackWrapper;
import com.quatazo.sdk.core.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TapTap channel's server calls.
 */
public class TapNetwork extends BaseChannelNetwork {

    @Override
    public String getLoginVerifyPath() {
        return "/tap/login/verify";
    }

    @Override
    public String getCreateOrderPath() {
        return "/tap/order/create";
    }

    /**
     * This month's paid amount of the current account (data.amount, in cents), on the main thread.
     */
    public void requestPayLimit(NetworkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // user_id and token come from UserManager's current login, so this is meant for a
            // logged-in account.
            jsonObject.put("user_id", UserManager.getInstance().getUserId());
            jsonObject.put("token", UserManager.getInstance().getToken());
        } catch (JSONException e) {
            // A failed put is only printed; the request is still sent.
            e.printStackTrace();
        }
        // HKConfig turns the path into a full URL, and the wrapper relays the answer to the
        // caller's callback.
        post(HKConfig.get().getRealUrl("/tap/pay/limit"), jsonObject, new NetworkCallbackWrapper(callback));
    }
}
