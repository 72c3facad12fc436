package com.hk.zenvenix.common.device.listeners;

import com.hk.zenvenix.common.device.ids.IdSupplier;

/**
 * Receives the device's advertising identifiers once they are known.
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
