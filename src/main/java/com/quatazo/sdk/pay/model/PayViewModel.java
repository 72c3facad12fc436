/*
 * Fetches a Base64-encoded order payload for the current user and checks an order's payment
 * status. Each outcome is published through one of two observable results that callers read via
 * the getters. requestPayUrl decodes the payload and posts it through send, or posts an empty
 * string on failure or when no user is logged in. requestPayResult sets a PayResult whose code is
 * 1 only when the server reports payment_status 1; otherwise it carries a message.
 */
package com.quatazo.sdk.pay.model;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.livedata.Result;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkCallbackWrapper;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.PayResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class PayViewModel extends BaseViewModel {
    /**
     * Exposed read-only through getOrderInfo; an empty string means no order payload could be
     * obtained.
     */
    private final MutableResult<String> orderInfo = new MutableResult<>();
    private final MutableResult<PayResult> payResult = new MutableResult<>();


    public Result<String> getOrderInfo() {
        return orderInfo;
    }

    /**
     * Unlike orderInfo, this is handed out as a MutableResult, so callers can also set it.
     */
    public MutableResult<PayResult> getPayResult() {
        return payResult;
    }


    public void requestPayUrl() {
        HKUser user = UserManager.getInstance().getUser();
        if (null == user) {
            // With no user, failure is signalled at once with an empty payload and no request is
            // made; this setValue runs on the calling thread, not through send.
            orderInfo.setValue("");
            return;
        }
        HKNetWork.getInstance().previewOrderInfo(
                user.getUserId(),
                user.getUserName(),
                user.getToken(),
                new NetworkResponseCallback() {
                    @Override
                    public void onFailure(int code, String msg, @Nullable JSONObject data) {
                        send("");
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject object) {
                        // optString yields an empty string when "key" is absent, which decodes to
                        // an empty payload. Malformed Base64 makes Base64.decode throw
                        // IllegalArgumentException, so send is not reached.
                        String encoded = object.optString("key");
                        // The bytes become a String using the platform default charset.
                        String decoded = new String(Base64.decode(encoded, Base64.NO_WRAP));
                        HKLogger.i(decoded);
                        send(decoded);
                    }
                });
    }

    /**
     * Goes through ThreadUtils.runOnMainThread so orderInfo is set on the main thread, whichever
     * thread the network callback runs on.
     */
    private void send(final String str) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                orderInfo.setValue(str);
            }
        });
    }


    /**
     * Returns without touching payResult when orderId is empty or no user is logged in, so
     * observers receive nothing in those cases.
     */
    public void requestPayResult(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        HKUser user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        HKNetWork.getInstance().checkPayResult(
                orderId,
                user.getUserId(),
                user.getUserName(),
                user.getToken(),
                new NetworkCallbackWrapper(new NetworkCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request yields a PayResult carrying only the failure message;
                        // its code keeps PayResult's default.
                        PayResult payResult = new PayResult();
                        payResult.setMessage(msg);
                        PayViewModel.this.payResult.setValue(payResult);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject object) {
                        // optInt returns 0 when the field is missing, so a missing status counts
                        // as unpaid. For example, {"payment_status":1} gives code 1, while
                        // {"payment_status":2} or {} gives the message "pay fail".
                        int paymentStatus = object.optInt("payment_status");
                        PayResult payResult = new PayResult();
                        if (paymentStatus == 1) {
                            payResult.setCode(1);
                        } else {
                            payResult.setMessage("pay fail");
                        }
                        PayViewModel.this.payResult.setValue(payResult);
                    }
                }));

    }

}
