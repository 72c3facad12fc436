package com.hk.zenvenix.service.impl;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hk.zenvenix.listeners.InitListener;
import com.hk.zenvenix.listeners.LoginListener;
import com.hk.zenvenix.listeners.LogoutListener;
import com.hk.zenvenix.service.annotation.IUserService;

/**
 * The user service a channel extends. The channel's service does the work and tells the
 * listeners, so the defaults have nothing to do.
 */
public class DefaultUserService implements IUserService {
    @Override
    public void init(Activity activity, @NonNull InitListener listener) {
    }

    @Override
    public void login(Activity activity, @NonNull LoginListener listener) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void setLogoutListener(@NonNull LogoutListener callback) {
    }
}
