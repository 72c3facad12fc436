/*
 * Carries a login's outcome from the login screens to LoginManager. Each state method sets the
 * code and its payload on the same object and returns it, so a result can be built and passed on
 * in one chained expression. isSuc looks only at the code, so data is meaningful only after
 * sucState.
 */
package com.quatazo.sdk.data;

import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.data.bean.HKUser;

/**
 * Outcome of a login: code 1 success (data holds the user), 0 failure, 2 cancelled, 3 the
 * account is forbidden to log in.
 */
public class LoginResult {
    public static final int CODE_FAIL = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_FORBID = 3;

    /**
     * A new result counts as a failure until a state method runs; message and data stay null until
     * set.
     */
    public int code = CODE_FAIL;
    public String message;
    public HKUser data;
    private String loginSource;

    public boolean isSuc() {
        return code == CODE_SUCCESS;
    }

    public LoginResult sucState(HKUser user) {
        code = CODE_SUCCESS;
        data = user;
        return this;
    }

    public LoginResult failState(String message) {
        code = CODE_FAIL;
        this.message = message;
        return this;
    }

    public LoginResult cancelState(String message) {
        code = CODE_CANCEL;
        this.message = message;
        return this;
    }

    /**
     * The message is looked up by resource name here instead of being passed in like the other
     * states.
     */
    public LoginResult forbidState() {
        code = CODE_FORBID;
        message = ResourceUtil.getString("hk_tips_forbid_login");
        return this;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }
}
