package com.hk.zenvenix.common.service;

import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.common.service.annotation.IServiceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one service instance for each service interface.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T extends IService> void registerLifecycleService(Class<T> cls, T service) {
        SERVICES.put(cls, service);
    }

    /**
     * Registers each of the channel's interfaces with a service created from its config.
     */
    public static void registerServices(IServiceRegister register) {
        for (Map.Entry<Class<? extends IService>, IServiceConfig<? extends IService>> entry
                : register.registerServices().entrySet()) {
            SERVICES.put(entry.getKey(), entry.getValue().create());
        }
    }

    /**
     * null when nothing is registered for the interface.
     */
    public static <T extends IService> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }
}
