package com.quatazo.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.quatazo.sdk.callback.PaymentCallback;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKPayInfo;
import com.quatazo.sdk.pay.model.PayViewModel;
import com.quatazo.sdk.pay.poller.PayResultPoller;
import com.quatazo.sdk.pay.track.PayEventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The cashier: a WebView on the address that order/preview gives, with the user and the order's
 * fields as query parameters. The page makes the order and, when the player is done, calls
 * window.hkPay.onPayFinish(orderId); the order is then checked: paid goes to the callback's
 * onSuccess and to tracking, anything else to onFailed and to PayResultPoller.
 */
public class PayActivity extends ComponentActivity {
    private static final String EXTRA_PAY_INFO = "pay_info";
    // The callback of the payment on screen; cleared once told.
    private static PaymentCallback payCallback;

    private PayViewModel viewModel;
    private JSONObject payInfo;
    private WebView webView;

    public static void start(Activity activity, HKPayInfo payInfo, PaymentCallback callback) {
        payCallback = callback;
        activity.startActivity(new Intent(activity, PayActivity.class)
                .putExtra(EXTRA_PAY_INFO, payInfo.toJson().toString()));
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            payInfo = new JSONObject(getIntent().getStringExtra(EXTRA_PAY_INFO));
        } catch (JSONException e) {
            finishPay("pay info missing");
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "hkPay");
        setContentView(webView);

        viewModel = new ViewModelProvider(this).get(PayViewModel.class);
        viewModel.getOrderInfo().observe(this, url -> {
            if (TextUtils.isEmpty(url)) {
                finishPay("can not get pay url");
                return;
            }
            webView.loadUrl(cashierUrl(url));
        });
        viewModel.getPayResult().observe(this, result -> {
            if (result.getCode() == 1) {
                new PayEventTracker(trackInfo(true)).start();
                finishPay(null);
            } else {
                new PayResultPoller(payInfo.optString("orderId"), trackInfo(false)).start();
                finishPay(result.getMessage());
            }
        });
        if (savedInstanceState == null) {
            viewModel.requestPayUrl();
        }
    }

    private String cashierUrl(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("user_id", String.valueOf(UserManager.getInstance().getUserId()))
                .appendQueryParameter("token", UserManager.getInstance().getToken());
        Iterator<String> keys = payInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.appendQueryParameter(key, payInfo.optString(key));
        }
        return builder.build().toString();
    }

    /**
     * The cashier page's call: the order it made, once the player is done ("" when none was made).
     */
    @JavascriptInterface
    public void onPayFinish(final String orderId) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HKLogger.i("cashier finished, order " + orderId);
                if (TextUtils.isEmpty(orderId)) {
                    finishPay("pay cancel");
                    return;
                }
                try {
                    payInfo.put("orderId", orderId);
                } catch (JSONException e) {
                    HKLogger.e("onPayFinish: " + e);
                }
                viewModel.requestPayResult(orderId);
            }
        });
    }

    /**
     * A copy of the order for tracking: orderId, amount and the rest.
     */
    private JSONObject trackInfo(boolean paid) {
        try {
            return new JSONObject(payInfo.toString()).put("result", paid);
        } catch (JSONException e) {
            return payInfo;
        }
    }

    private void finishPay(@Nullable String errorMsg) {
        notifyResult(errorMsg);
        finish();
    }

    /**
     * Tells the callback once: null is success.
     */
    private static void notifyResult(@Nullable String errorMsg) {
        PaymentCallback callback = payCallback;
        payCallback = null;
        if (callback == null) {
            return;
        }
        if (errorMsg == null) {
            callback.onSuccess();
        } else {
            callback.onFailed(errorMsg);
        }
    }

    @Override
    protected void onDestroy() {
        // The player closed the cashier before the page finished.
        if (isFinishing()) {
            notifyResult("pay cancel");
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
