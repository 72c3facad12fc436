package com.hk.zenvenix.common.service;

import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.common.service.annotation.IServiceConfig;

import java.util.List;
import java.util.Map;

/**
 * A channel's services: ServiceManager registers each interface with the service its config
 * creates, then the start runs the lifecycle services in the listed order.
 */
public interface IServiceRegister {
    Map<Class<? extends IService>, IServiceConfig<? extends IService>> registerServices();

    List<Class<? extends IService>> getLifecycleServices();
}
