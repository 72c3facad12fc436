package com.hk.zenvenix.common.service.annotation;

/**
 * Creates the service registered for one service interface.
 */
public interface IServiceConfig<T extends IService> {
    T create();
}
