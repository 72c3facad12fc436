package com.hk.zenvenix.listeners;

/**
 * Told when the SDK's init is done.
 */
public interface InitListener {
    void onSuccess();
}
