/*
 * Activity-lifecycle service for the Tap channel. On application creation it initializes TapSDK
 * with the application, then registers a TapUpgradeService as the IUpgradeService, so upgrade
 * handling goes through the Tap flow.
 */
package com.hk.zenvenix.channel.tap;

import android.app.Application;

import com.hk.zenvenix.channel.annotation.TapLifecycleService;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.service.annotation.IUpgradeService;
import com.hk.zenvenix.service.impl.DefaultActivityLifeService;
import com.hk.zenvenix.tap.TapSDK;

/**
 * TapSDK生命周期接口实现
 */
public class TapActivityLifecycleService extends DefaultActivityLifeService implements TapLifecycleService {

  @Override
  public void onApplicationCreate(Application application) {
    TapSDK.getInstance().initApplication(application);
    // 注册升级服务
    ServiceManager.registerLifecycleService(IUpgradeService.class, new TapUpgradeService());
  }
}
