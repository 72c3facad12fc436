package com.hk.zenvenix.listeners;

/**
 * The game's listener for one payment.
 */
public interface PaymentListener {
    void onSuccess();

    void onCancel();

    void onFailed(int code, String msg);
}
