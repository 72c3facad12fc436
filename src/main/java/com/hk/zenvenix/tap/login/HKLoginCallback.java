package com.hk.zenvenix.tap.login;

import android.app.Activity;

import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.data.LoginResult;

/**
 * Carries the HK login chosen on TapLoginActivity ("other login") to the game's callback, with
 * the privacy choice made there.
 */
public class HKLoginCallback extends TapLoginCallback {
    private final boolean isPrivacySelect;

    public HKLoginCallback(Activity activity, boolean isPrivacySelect,
                           LoginCallback<LoginResult> callback) {
        super(activity, callback);
        this.isPrivacySelect = isPrivacySelect;
    }

    /**
     * PhoneLoginActivity opens with its privacy box as ticked on TapLoginActivity.
     */
    @Override
    public boolean isPrivacyAgree() {
        return isPrivacySelect;
    }
}
