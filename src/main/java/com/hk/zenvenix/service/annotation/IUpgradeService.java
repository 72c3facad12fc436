package com.hk.zenvenix.service.annotation;

import android.app.Activity;

import com.hk.zenvenix.common.service.annotation.IService;

/**
 * Checks for a newer release of the game and offers it.
 */
public interface IUpgradeService extends IService {
    void checkVersion(Activity activity, UpgradeCallback callback);

    interface UpgradeCallback {
        /**
         * @param isUpgrade true when an upgrade is offered; false when none is newer or it was cancelled
         */
        void onCallback(boolean isUpgrade);
    }
}
