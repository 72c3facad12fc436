package com.hk.zenvenix.example;

import android.app.Application;

import com.hk.zenvenix.api.HKApi;

/**
 * The game's Application: the SDK's start runs first thing.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HKApi.getInstance().onApplicationCreate(this);
    }
}
