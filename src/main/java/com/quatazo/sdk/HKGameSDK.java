package com.quatazo.sdk;

import android.app.Activity;
import android.app.Application;

import com.hk.zenvenix.api.HKApi;
import com.quatazo.sdk.callback.LogoutCallback;
import com.quatazo.sdk.callback.PaymentCallback;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKPayInfo;
import com.quatazo.sdk.pay.PayActivity;

import java.lang.ref.WeakReference;

/**
 * The HK side of the SDK: the game's current activity, HK payment and logout.
 */
public class HKGameSDK {
    private static final HKGameSDK INSTANCE = new HKGameSDK();
    private WeakReference<Activity> act = new WeakReference<>(null);
    private LogoutCallback logoutCallback;

    public static HKGameSDK getInstance() {
        return INSTANCE;
    }

    public void setAct(Activity activity) {
        act = new WeakReference<>(activity);
    }

    public Activity getAct() {
        return act.get();
    }

    public Application getApplication() {
        return HKApi.getInstance().getApplication();
    }

    /**
     * Shows the cashier for the order; a player who is not logged in fails at once.
     */
    public void pay(Activity activity, HKPayInfo payInfo, PaymentCallback callback) {
        if (!UserManager.getInstance().isLogin()) {
            callback.onFailed("please login first");
            return;
        }
        PayActivity.start(activity, payInfo, callback);
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /**
     * Clears the current user, then tells the logout callback.
     */
    public void logout() {
        UserManager.getInstance().logout();
        if (logoutCallback != null) {
            logoutCallback.onLogoutSuccess();
        }
    }
}
