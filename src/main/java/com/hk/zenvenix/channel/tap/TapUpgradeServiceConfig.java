/*
 * Service-config factory whose create returns a new TapUpgradeService on each call, typed as
 * IUpgradeService.
 */
package com.hk.zenvenix.channel.tap;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.annotation.IUpgradeService;

public class TapUpgradeServiceConfig implements IServiceConfig<IUpgradeService> {

  @Override
  public IUpgradeService create() {
    return new TapUpgradeService();
  }
}
