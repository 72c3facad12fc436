package com.hk.zenvenix.service.impl;

import android.app.Application;

import com.hk.zenvenix.service.annotation.IActivityLifeService;

/**
 * Lifecycle service with nothing to do; a channel's service overrides what it needs.
 */
public class DefaultActivityLifeService implements IActivityLifeService {
    @Override
    public void onApplicationCreate(Application application) {
    }
}
