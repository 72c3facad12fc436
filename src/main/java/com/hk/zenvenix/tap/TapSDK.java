/*
 * Process-wide coordinator for TapTap sign-in, update, moment and connect features, and receiver
 * of anti-addiction callbacks. login picks one of three paths: a cached game account logs in
 * directly, a saved TapTap token opens TapAutoLoginActivity, and otherwise TapLoginActivity opens.
 * The login screens report back through onTapLoginSuccess or onTapLoginFail. A success stores the
 * user, then either finishes at once or starts anti-addiction, where only state 500 finishes it.
 * initApplication must run first, because the later init calls use the client id and token it
 * reads.
 */
package com.hk.zenvenix.tap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.hk.zenvenix.tap.login.HKLoginCallback;
import com.hk.zenvenix.tap.login.TapLoginCallback;
import com.quatazo.sdk.HKGameSDK;
import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.callback.LogoutCallback;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.moment.TapMoment;
import com.tapsdk.tapconnect.TapConnect;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;

import java.util.Map;

/**
 * 处理TapTap相关逻辑
 */
public class TapSDK implements AntiAddictionUICallback {

    /**
     * Activity used to start the login screens and SDK features. It is set by login, so calls made
     * before any login see null.
     */
    private Activity mAct;
    private String tapClientID;
    private String tapClientToken;

    private TapSDK() {

    }

    private static class SingleHolder {
        public static final TapSDK INSTANCE = new TapSDK();
    }

    public static TapSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void setAct(Activity act) {
        mAct = act;
    }

    public Activity getAct() {
        return mAct;
    }


    public void initApplication(Context cxt) {
        tapClientID = HKConfig.get().getString("tap_clientID");
        tapClientToken = HKConfig.get().getString("tap_clientToken");
        TapLoginHelper.init(cxt, tapClientID);
    }

    /**
     * 初始化防沉迷和动态
     */
    public void initSDK(Activity activity) {
        AntiAddictionUIKit.init(activity, new Config.Builder()
                //设置客户端ID
                .withClientId(tapClientID)
                //是否使用切换账号
                .showSwitchAccount(true)
                .build());

        TapMoment.init(activity, tapClientID);
    }

    /**
     * TapUpdate init runs at most once per process, whatever activity is passed on later calls.
     */
    private boolean hasInitUpdate;
    public void initTapUpgrade(Activity context){
        if(hasInitUpdate){
            return;
        }
        TapUpdate.init(context, tapClientID, tapClientToken);
        hasInitUpdate = true;
    }

    private LogoutCallback mLogoutCallback;

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    /**
     * 登出
     */
    public void logout() {
        // Ends the TapTap session only when it, rather than a cached game account, is the current
        // login. The callback is told of success either way.
        if (isTapAutoLogin()) {
            tapLogout();
        }
        if (mLogoutCallback != null) {
            mLogoutCallback.onLogoutSuccess();
        }
    }

    private LoginCallback<LoginResult> mLoginCallback;

    public void login(final Activity context, final LoginCallback<LoginResult> callback) {
        // Kept for the whole flow, because results arrive later from the login screens and from
        // the anti-addiction callback.
        mLoginCallback = callback;
        HKGameSDK.getInstance().setAct(context);
        setAct(context);
        // A cached user name takes priority over a TapTap token, the same order isTapAutoLogin
        // uses.
        if (!TextUtils.isEmpty(UserManager.getInstance().getCacheUserName())) {
            LoginManager.inst().doLogin(context, new TapLoginCallback(context, callback));
            return;
        }
        if (TapLoginHelper.getCurrentAccessToken() != null) {
            // Hides the TapConnect entry until onAntiAddictionSuccess shows it again.
            TapConnect.setEntryVisible(false);
            TapAutoLoginActivity.actionStart(context);
            return;
        }

        tapLogin();
    }

    public void tapLogin() {
        // Starts the screen on the main thread after 100 ms, using the activity set by the last
        // login call.
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                TapLoginActivity.actionStart(getAct());
            }
        }, 100);
    }

    public void otherLogin(boolean isPrivacySelect) {
        // The callback is built now, with the current activity and game callback, although the
        // login itself runs 100 ms later.
        final HKLoginCallback hkLoginCallback = new HKLoginCallback(getAct(), isPrivacySelect, mLoginCallback);

        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LoginManager.inst().doLogin(getAct(), hkLoginCallback);
            }
        }, 100);
    }

    /**
     * 防沉迷回调
     *
     * @param state 回调状态码
     * @param param 具体返回的参数，对应不同返回码
     */
    @Override
    public void onCallback(int state, Map<String, Object> param) {
        HKLogger.e("on anti callback:" + state);
        switch (state) {
            // Only 500 completes login, and 1001 logs out and restarts TapTap login. The other
            // states are only logged.
            case 500:
                HKLogger.d("玩家登录后判断当前玩家可以进行游戏");
                onAntiAddictionSuccess();
                break;
            case 1000:
                HKLogger.d("退出账号");
                break;
            case 1001:
                HKLogger.d("切换账号");
                tapLogout();
                tapLogin();
                break;
            case 1030:
                HKLogger.d("未成年玩家当前无法进行游戏");
                break;
            case 1050:
                HKLogger.d("时长限制");
                break;
            case 9002:
                HKLogger.d("实名过程中点击了关闭实名窗");
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否自动登录（taptap登录）
     *
     * @return boolean
     */
    public boolean isTapAutoLogin() {
        // A cached user name wins: with both a cached name and a TapTap token present, this
        // returns false.
        if (!TextUtils.isEmpty(UserManager.getInstance().getCacheUserName())) {
            return false;
        }
        return TapLoginHelper.getCurrentAccessToken() != null;
    }


    public void onTapLoginSuccess(LoginResult loginResult) {
        if (!loginResult.isSuc()) {
            HKLogger.e("login fail for LoginResult.isSuc() is false!");
            onTapLoginFail("login fail");
            return;
        }
        HKUser user = loginResult.data;
        // Clears the previous user before storing the new one, tagged with source taptap. The user
        // is stored even when no game callback is waiting.
        UserManager.getInstance().clearLastUser();
        user.setSource("taptap");
        UserManager.getInstance().setUser(user);
        if (mLoginCallback == null) {
            return;
        }
        // A forbidden account fails with the forbid state and skips anti-addiction.
        if (user.isForbidLogin()) {
            LoginResult result = new LoginResult().forbidState();
            mLoginCallback.onLoginFail(result);
            return;
        }
        // Accounts that need a real name go through TapTap anti-addiction, which reports back
        // through onCallback.
        if (user.needRealName()) {
            checkAntiAddictionState();
            return;
        }
        onAntiAddictionSuccess();
    }

    public void onTapLoginCancel() {
        LoginResult result = new LoginResult().cancelState("login cancel");
        callbackLoginResult(result);
    }

    public void onTapLoginFail(String message) {
        LoginResult result = new LoginResult().failState(message);
        callbackLoginResult(result);
    }

    /**
     * Sends the result to the success or failure method according to isSuc. Does nothing when no
     * login callback is set.
     */
    public void callbackLoginResult(LoginResult loginResult) {
        if (mLoginCallback == null) {
            return;
        }
        if (loginResult.isSuc()) {
            mLoginCallback.onLoginSuccess(loginResult);
        } else {
            mLoginCallback.onLoginFail(loginResult);
        }
    }

    public void tapLogout() {
        // Exits anti-addiction, then the TapTap session, then the local user, in that order.
        AntiAddictionUIKit.exit();
        TapLoginHelper.logout();
        UserManager.getInstance().logout();
    }

    private void checkAntiAddictionState() {
        Profile profile = TapLoginHelper.getCurrentProfile();
        // Anti-addiction startup needs the TapTap openid. Without a profile or openid, the login
        // fails instead.
        if (profile == null || TextUtils.isEmpty(profile.getOpenid())) {
            HKLogger.e("fail to get tap openid ");
            onTapLoginFail("get tap openid ");
            return;
        }

        // The callback is set before startup so that startup's results reach onCallback.
        AntiAddictionUIKit.setAntiAddictionCallback(this);
        AntiAddictionUIKit.startupWithTapTap(getAct(), profile.getOpenid());
    }

    /**
     * 防沉迷成功后逻辑
     */
    private void onAntiAddictionSuccess() {
        // Re-reads the user stored by onTapLoginSuccess. If it is gone, the player is sent back to
        // TapTap login.
        HKUser user = UserManager.getInstance().getUser();
        if (user == null) {
            HKLogger.e("getUser is null!!");
            tapLogin();
            return;
        }
        LoginResult result = new LoginResult().sucState(user);
        callbackLoginResult(result);

        // TapConnect is initialized only after the game callback has the result, and its entry is
        // made visible again.
        TapConnect.init(getAct(), tapClientID, tapClientToken);
        TapConnect.setEntryVisible(true);
    }
}
