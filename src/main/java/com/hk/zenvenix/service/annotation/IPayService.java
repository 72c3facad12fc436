/*
 * Starts a channel's payment from an Activity; the outcome arrives through the PaymentListener.
 */
package com.hk.zenvenix.service.annotation;

import android.app.Activity;

import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.listeners.PaymentListener;

/**
 * A channel's payment.
 */
public interface IPayService extends IService {
    void pay(Activity activity, PayParams payParams, PaymentListener listener);
}
