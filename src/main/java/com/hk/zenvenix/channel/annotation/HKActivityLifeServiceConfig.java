package com.hk.zenvenix.channel.annotation;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.annotation.IActivityLifeService;
import com.hk.zenvenix.service.impl.DefaultActivityLifeService;

/**
 * HK生命周期实现类
 */
public class HKActivityLifeServiceConfig implements IServiceConfig<IActivityLifeService> {

    @Override
    public IActivityLifeService create() {
        return new HKActivityLifecycleService();
    }

    /**
     * HKApi's start has already set up the HK side (config, device info), so nothing more runs at
     * application start.
     */
    private static class HKActivityLifecycleService extends DefaultActivityLifeService
            implements HKLifecycleService {
    }
}
