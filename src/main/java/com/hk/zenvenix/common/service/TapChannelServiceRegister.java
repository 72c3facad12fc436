/*
 * Tells the service framework which configuration object supplies each service interface on the
 * TapTap channel, and which of those services follow the activity lifecycle.
 */
package com.hk.zenvenix.common.service;

import com.hk.zenvenix.channel.annotation.HKActivityLifeServiceConfig;
import com.hk.zenvenix.channel.annotation.HKLifecycleService;
import com.hk.zenvenix.channel.annotation.TapLifecycleService;
import com.hk.zenvenix.channel.tap.TapActivityLifeServiceConfig;
import com.hk.zenvenix.channel.tap.TapExtServiceConfig;
import com.hk.zenvenix.channel.tap.TapPayServiceConfig;
import com.hk.zenvenix.channel.tap.TapUserServiceConfig;
import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.ExtFunctionService;
import com.hk.zenvenix.service.annotation.IPayService;
import com.hk.zenvenix.service.annotation.IUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TapTap渠道服务注册
 */
public class TapChannelServiceRegister implements IServiceRegister {

    /**
     * Builds a new HashMap on each call, keyed by service interface. Each key maps to the config
     * object that provides it on this channel, so putting the same key twice would keep only the
     * later config.
     */
    @Override
    public Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices() {
        Map<Class<? extends IService>, IServiceConfig<? extends IService>> config = new HashMap<>();
        config.put(IUserService.class, new TapUserServiceConfig());
        config.put(IPayService.class, new TapPayServiceConfig());
        config.put(TapLifecycleService.class, new TapActivityLifeServiceConfig());
        config.put(HKLifecycleService.class, new HKActivityLifeServiceConfig());
        config.put(ExtFunctionService.class, new TapExtServiceConfig());

        return config;
    }

    /**
     * Both classes listed here are also keys in the map from registerServices, so each lifecycle
     * service named here has a config. The list keeps insertion order.
     */
    @Override
    public List<Class<? extends IService>> getLifecycleServices() {
        List<Class<? extends IService>> list = new ArrayList<>();
        list.add(TapLifecycleService.class);
        list.add(HKLifecycleService.class);
        return list;
    }
}
