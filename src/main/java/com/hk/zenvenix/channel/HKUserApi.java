package com.hk.zenvenix.channel;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hk.zenvenix.listeners.InitListener;
import com.hk.zenvenix.listeners.LogoutListener;
import com.quatazo.sdk.HKGameSDK;
import com.quatazo.sdk.callback.LogoutCallback;

/**
 * The HK side of the game's user calls.
 */
public class HKUserApi {
    private static final HKUserApi INSTANCE = new HKUserApi();

    public static HKUserApi getInstance() {
        return INSTANCE;
    }

    /**
     * The HK side needs only the game's activity; init then succeeds.
     */
    public void init(Activity activity, @NonNull InitListener listener) {
        HKGameSDK.getInstance().setAct(activity);
        listener.onSuccess();
    }

    /**
     * HKGameSDK.logout() (the game's logout, or one from the SDK's screens) reaches the listener.
     */
    public void setLogoutListener(@NonNull final LogoutListener listener) {
        HKGameSDK.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                listener.onLogout();
            }
        });
    }
}
