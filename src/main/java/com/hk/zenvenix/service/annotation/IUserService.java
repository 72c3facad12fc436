/*
 * The account calls each channel implements; results reach the game through the non-null listeners
 * instead of return values.
 */
package com.hk.zenvenix.service.annotation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.service.annotation.IService;
import com.hk.zenvenix.listeners.InitListener;
import com.hk.zenvenix.listeners.LoginListener;
import com.hk.zenvenix.listeners.LogoutListener;

/**
 * The game's account calls: init, login, logout.
 */
public interface IUserService extends IService {
    void init(Activity activity, @NonNull InitListener listener);

    void login(Activity activity, @NonNull LoginListener listener);

    void logout(Activity activity);

    /**
     * This listener hears logouts the game asked for and those started from the SDK's own screens.
     */
    void setLogoutListener(@NonNull LogoutListener callback);
}
