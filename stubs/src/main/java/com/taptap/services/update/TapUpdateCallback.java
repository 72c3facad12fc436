package com.taptap.services.update;

/**
 * Stand-in for TapTap's update SDK callback, which the registry does not serve.
 */
public interface TapUpdateCallback {
    void onCancel();
}
