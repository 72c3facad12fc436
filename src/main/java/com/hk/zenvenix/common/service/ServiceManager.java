package com.hk.zenvenix.common.service;

import com.hk.zenvenix.common.service.annotation.IService;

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
     * null when nothing is registered for the interface.
     */
    public static <T extends IService> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }
}
