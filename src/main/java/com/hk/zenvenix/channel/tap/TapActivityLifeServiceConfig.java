/*
 * Service-config factory whose create returns a new TapActivityLifecycleService on each call,
 * exposed as an IActivityLifeService.
 */
package com.hk.zenvenix.channel.tap;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.annotation.IActivityLifeService;

/**
 * Tap生命周期实现类
 */
public class TapActivityLifeServiceConfig implements IServiceConfig<IActivityLifeService> {

  @Override
  public IActivityLifeService create() {
    return new TapActivityLifecycleService();
  }
}
