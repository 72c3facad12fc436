package com.hk.zenvenix.service.impl;

import android.app.Activity;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.service.annotation.IPayService;

/**
 * The payment of a channel that has none: it fails at once. Channels override pay.
 */
public class DefaultPayService implements IPayService {
    @Override
    public void pay(Activity activity, PayParams payParams, PaymentListener listener) {
        HKLogger.e("pay is not supported by this channel");
        if (listener != null) {
            listener.onFailed(21, "pay is not supported");
        }
    }
}
