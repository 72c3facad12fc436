/*
 * Service-config factory whose create returns a new TapPayService on each call, typed as
 * IPayService.
 */
package com.hk.zenvenix.channel.tap;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.annotation.IPayService;

/**
 * TapSDK支付实现类
 */
public class TapPayServiceConfig implements IServiceConfig<IPayService> {

  @Override
  public IPayService create() {
    return new TapPayService();
  }

}
