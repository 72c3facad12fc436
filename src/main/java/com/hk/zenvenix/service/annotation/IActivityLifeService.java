package com.hk.zenvenix.service.annotation;

import android.app.Application;

import com.hk.zenvenix.common.service.annotation.IService;

/**
 * A service that the start runs at the game's Application.onCreate.
 */
public interface IActivityLifeService extends IService {
    void onApplicationCreate(Application application);
}
