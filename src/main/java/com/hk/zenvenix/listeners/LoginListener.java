/*
 * Reports a login's end: success with user, cancel, or failure.
 */
package com.hk.zenvenix.listeners;

import com.hk.zenvenix.entity.UserInfo;

/**
 * The game's login answer.
 */
public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(int code, String msg);
}
