/*
 * Service-config factory whose create returns a new TapExtService on each call, typed as
 * ExtFunctionService.
 */
package com.hk.zenvenix.channel.tap;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.ExtFunctionService;

/**
 * TapTapShare 扩展功能配置
 */
public class TapExtServiceConfig implements IServiceConfig<ExtFunctionService> {

  @Override
  public ExtFunctionService create() {
    return new TapExtService();
  }
}
