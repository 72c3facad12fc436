package com.hk.zenvenix.api;

import android.app.Application;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.utils.Utils;

/**
 * The SDK's entry for the game's Application: call onApplicationCreate from Application.onCreate.
 */
public class HKApi {
    private static final HKApi INSTANCE = new HKApi();
    private Application application;

    public static HKApi getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public void onApplicationCreate(Application app) {
        application = app;
        Utils.init(app);
        HKConfig.get().init(app);
        DeviceManager.getInstance().init(app);
    }
}
