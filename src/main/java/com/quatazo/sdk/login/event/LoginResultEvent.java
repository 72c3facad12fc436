package com.quatazo.sdk.login.event;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.quatazo.sdk.data.LoginResult;

/**
 * The result of the current login, posted by LoginManager; null while a login is under way.
 */
public class LoginResultEvent {
    private final MutableResult<LoginResult> loginResult =
            new MutableResult.Builder<LoginResult>().setAllowNullValue(true).create();

    public MutableResult<LoginResult> getLoginResult() {
        return loginResult;
    }
}
