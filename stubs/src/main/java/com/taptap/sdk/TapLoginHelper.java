package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for TapTap's login SDK (TapLogin) TapLoginHelper, which the registry does not serve.
 * It keeps the token and profile of the last sign-in until logout. Nothing signs in by itself: a
 * test plays TapTap's part with answerSuccess / answerCancel / answerError.
 */
public class TapLoginHelper {
    private static String clientId;
    private static AccessToken accessToken;
    private static Profile profile;
    private static TapLoginResultCallback callback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static AccessToken getCurrentAccessToken() {
        return accessToken;
    }

    public static Profile getCurrentProfile() {
        return profile;
    }

    public static void logout() {
        accessToken = null;
        profile = null;
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    /**
     * Like TapTap's, it refuses to start before init.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        if (clientId == null) {
            throw new IllegalStateException("TapLoginHelper.init not called");
        }
    }

    // ---- test side: TapTap's answers ----

    /**
     * The client id given to init, null before it.
     */
    public static String initedClientId() {
        return clientId;
    }

    /**
     * The player signed in: keeps token and profile and tells the registered callback, if any.
     */
    public static void answerSuccess(AccessToken token, Profile player) {
        accessToken = token;
        profile = player;
        if (callback != null) {
            callback.onLoginSuccess(token);
        }
    }

    public static void answerCancel() {
        callback.onLoginCancel();
    }

    public static void answerError(AccountGlobalError error) {
        callback.onLoginError(error);
    }
}
