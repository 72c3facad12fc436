package com.hk.zenvenix.channel.annotation;

import com.hk.zenvenix.service.annotation.IActivityLifeService;

/**
 * HK生命周期接口
 */
public interface HKLifecycleService extends IActivityLifeService {

}
