/*
 * Maps an agreement tag or the customer-service entry to an address from HKConfig and opens it
 * with an ACTION_VIEW Intent. openUrl is the shared end point that every public method goes
 * through.
 */
package com.quatazo.sdk.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.utils.HKLogger;

/**
 * Opens the SDK's web pages (agreements, customer service) in the device's browser.
 */
public class HKRouter {

    /**
     * tag is HKConfig.TAG_USER_AGREEMENT or HKConfig.TAG_PRIVACY.
     */
    public static void doProtocolEvent(Activity activity, Object tag) {
        // Any other tag, including null, opens nothing.
        if (HKConfig.TAG_USER_AGREEMENT.equals(tag)) {
            openUrl(activity, HKConfig.get().getUserProtocol());
        } else if (HKConfig.TAG_PRIVACY.equals(tag)) {
            openUrl(activity, HKConfig.get().getPrivacyProtocol());
        }
    }

    public static void openCs(Activity activity) {
        openUrl(activity, HKConfig.get().getCsUrl());
    }

    private static void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            HKLogger.e("no url to open");
            return;
        }
        // If no app can handle the address, the error is logged and the player stays on the
        // current screen.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            HKLogger.e("no browser for " + url);
        }
    }
}
