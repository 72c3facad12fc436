package com.hk.zenvenix.common.device.ids;

import com.hk.zenvenix.common.device.listeners.IIdentifierListener;
import com.hk.zenvenix.common.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a listener so it hears at most once: the ids if they come within timeOut ms, else an
 * empty IdSupplier on the main thread when the time is up.
 */
public class IdentifierTimerObserver implements IIdentifierListener {

    private final IIdentifierListener listener;
    private final AtomicBoolean delivered = new AtomicBoolean();

    public IdentifierTimerObserver(IIdentifierListener listener, long timeOut) {
        this.listener = listener;
        ThreadUtils.runOnMainThreadDelayed(() -> onSupport(new IdSupplier(false, "", "", "")), timeOut);
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (delivered.compareAndSet(false, true) && listener != null) {
            listener.onSupport(idSupplier);
        }
    }
}
