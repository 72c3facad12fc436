package com.taptap.sdk;

/**
 * Stand-in for TapTap's login SDK (TapLogin) AccountGlobalError, which the registry does not
 * serve: the error a TapTap sign-in ends with.
 */
public class AccountGlobalError {
    private final int code;
    private final String message;

    public AccountGlobalError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String toJsonString() {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }
}
