package com.quatazo.sdk.callback;

/**
 * The result of HKGameSDK.pay.
 */
public interface PaymentCallback {
    void onSuccess();

    void onFailed(String errorMsg);
}
