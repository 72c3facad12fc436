package com.hk.zenvenix.channel.annotation;

import com.hk.zenvenix.service.annotation.IActivityLifeService;

/**
 * Tap生命周期接口
 */
public interface TapLifecycleService extends IActivityLifeService {

}
