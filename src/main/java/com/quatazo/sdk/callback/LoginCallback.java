package com.quatazo.sdk.callback;

public interface LoginCallback<T> {
    void onLoginSuccess(T data);

    void onLoginFail(T data);

    /**
     * True when the phone login should open with its privacy box already ticked.
     */
    default boolean isPrivacyAgree() {
        return false;
    }
}
