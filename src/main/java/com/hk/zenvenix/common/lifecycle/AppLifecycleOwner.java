/*
 * Counts started activities through the Application's lifecycle callbacks. When the count goes
 * from 0 to 1, each observer's onAppForeground runs; when it goes back to 0, each observer's
 * onAppBackground runs. Both get() and addObserver() register lazily with the Application from
 * Utils.getApp(). If that Application has changed, they move to the new one and reset the count.
 * Observers sit in a copy-on-write list, so one can be added while events are being dispatched.
 */
package com.hk.zenvenix.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hk.zenvenix.common.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells observers when the app comes to the foreground (first activity started) and goes to
 * the background (last started activity stopped, not for a configuration change).
 */
public class AppLifecycleOwner implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleOwner INSTANCE = new AppLifecycleOwner();

    private final List<LifecycleAdapter> observers = new CopyOnWriteArrayList<>();
    /**
     * Compared by identity, so registering again on the same Application does nothing.
     */
    private Application registeredOn;
    private int startedCount;
    // Set when the last activity stopped only to be recreated, so its restart is no new foreground.
    private boolean configChanging;

    private AppLifecycleOwner() {
    }

    public static AppLifecycleOwner get() {
        INSTANCE.register();
        return INSTANCE;
    }

    public void addObserver(LifecycleAdapter observer) {
        register();
        observers.add(observer);
    }

    private synchronized void register() {
        Application app = Utils.getApp();
        if (app != null && registeredOn != app) {
            if (registeredOn != null) {
                registeredOn.unregisterActivityLifecycleCallbacks(this);
            }
            app.registerActivityLifecycleCallbacks(this);
            registeredOn = app;
            // Starts of activities made before registration were never seen, so counting begins
            // again from zero.
            startedCount = 0;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: rotating the only activity stops it (count 1 to 0, configChanging set) and then
        // starts its new instance (0 to 1, flag cleared), so neither event fires.
        if (++startedCount == 1) {
            if (configChanging) {
                configChanging = false;
                return;
            }
            for (LifecycleAdapter o : observers) {
                o.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The startedCount > 0 guard ignores stops of activities started before registration, so
        // the count never goes negative.
        if (startedCount > 0 && --startedCount == 0) {
            if (activity.isChangingConfigurations()) {
                configChanging = true;
                return;
            }
            for (LifecycleAdapter o : observers) {
                o.onAppBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Override the events of interest. */
    public static class LifecycleAdapter {
        public void onAppForeground() {
        }

        public void onAppBackground() {
        }
    }
}
