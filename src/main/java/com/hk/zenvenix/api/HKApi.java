/*
 * Keeps the Application and starts the SDK in a fixed order: utilities, then config, then device
 * info, then the channel's services. Each step after the first uses the app passed to
 * onApplicationCreate. Services are registered with ServiceManager before any lifecycle service is
 * fetched, so this has to run before the game's activities call getService.
 */
package com.hk.zenvenix.api;

import android.app.Application;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.service.IServiceRegister;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.common.service.TapChannelServiceRegister;
import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.common.utils.Utils;
import com.hk.zenvenix.service.annotation.IActivityLifeService;

/**
 * The SDK's entry for the game's Application: call onApplicationCreate from Application.onCreate.
 */
public class HKApi {
    /**
     * The instance is created eagerly when the class loads, and every caller shares it.
     */
    private static final HKApi INSTANCE = new HKApi();
    private Application application;

    public static HKApi getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        // This stays null until onApplicationCreate has run.
        return application;
    }

    public void onApplicationCreate(Application app) {
        application = app;
        Utils.init(app);
        HKConfig.get().init(app);
        DeviceManager.getInstance().init(app);
        // The channel's services, then its lifecycle services in the channel's order.
        IServiceRegister register = new TapChannelServiceRegister();
        ServiceManager.registerServices(register);
        // Each listed class must resolve to a registered service that implements
        // IActivityLifeService, or the cast below throws.
        for (Class<? extends IService> cls : register.getLifecycleServices()) {
            ((IActivityLifeService) ServiceManager.getService(cls)).onApplicationCreate(app);
        }
    }
}
