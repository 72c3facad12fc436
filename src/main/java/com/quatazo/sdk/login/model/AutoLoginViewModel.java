/*
 * Runs a delayed automatic login for the cached user name. requestCacheUser posts a tip, then
 * starts a roughly 1.2-second countdown whose finish calls requestAutoLogin with the stored id,
 * name and token. Outcomes go out through loginState, which accepts null values, and user-facing
 * text goes through loginTips. requestCancelLogin sets isCancel and stops the timer. After that, a
 * late successful response is dropped, but a failure response is still posted.
 */
package com.quatazo.sdk.login.model;

import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class AutoLoginViewModel extends BaseViewModel {
    /**
     * 登录后的结果状态，包含登录成功的用户信息，以及错误码
     */
    protected final MutableResult<LoginResult> loginState;
    /**
     * 免登录界面的提示信息
     */
    protected final MutableResult<String> loginTips;
    /**
     * 自动登录的延迟操作
     */
    protected CountDownTimer downTimer;
    /**
     * Only requestCancelLogin sets this, and only to true. onResponse checks it before posting a
     * success.
     */
    private boolean isCancel = false;

    public AutoLoginViewModel() {
        super();
        MutableResult.Builder<LoginResult> builder = new MutableResult.Builder<>();
        loginState = builder.setAllowNullValue(true).create();

        loginTips = new MutableResult<>();
    }

    public MutableResult<LoginResult> getLoginState() {
        return loginState;
    }

    public MutableResult<String> getLoginTips() {
        return loginTips;
    }

    public void requestCacheUser() {
        String name = UserManager.getInstance().getCacheUserName();
        // With no cached name, the invalid state is posted at once and no timer is created.
        if (TextUtils.isEmpty(name)) {
            // 没有缓存的用户名，直接返回登录失效状态
            postLoginInvalidState();
            return;
        }
        // The timer is built once and captures the name from the first call. Later calls restart
        // that same timer with that name, and they do not post the tip again.
        if (downTimer == null) {
            HKUser cacheUser = UserManager.getInstance().findUser(name);
            String accName;
            if (cacheUser != null) {
                accName = cacheUser.getAccName();
            } else {
                // If no stored user matches the name, the tip shows the raw cached name.
                accName = name;
            }
            String tipFormat = ResourceUtil.getString("hk_tips_auto_login");
            String tip = String.format(tipFormat, accName);
            loginTips.setValue(tip);
            // Ticks only log. onFinish fires about 1200 ms after start and triggers the login.
            downTimer = new CountDownTimer(1200L, 500L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    HKLogger.i("onTick " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    requestAutoLogin(name);
                }
            };
        }
        downTimer.start();
    }

    private void requestAutoLogin(final String userName) {
        // The user is looked up again when the countdown ends, so a user removed during the
        // countdown yields the invalid state.
        HKUser cacheUser = UserManager.getInstance().findUser(userName);
        if (cacheUser == null) {
            postLoginInvalidState();
            return;
        }
        HKNetWork.getInstance().autoLogin(cacheUser.getUserId(),
                                          cacheUser.getUserName(), cacheUser.getToken(), new NetworkCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        HKUser user = new HKUser(userName, "");
                        LoginResult loginResult = new LoginResult();
                        loginResult.data = user;

                        // Only code 10101 is copied into the result; other failures keep
                        // LoginResult's default code. The data holds the name with an empty
                        // password.
                        if (code == 10101) {
                            loginResult.code = code;
                        }
                        loginResult.message = msg;
                        loginState.setValue(loginResult);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject data) {
                        if (isCancel) {
                            return;
                        }
                        // The user is built by calling handJavaObject on the cached user with the
                        // response.
                        HKUser hkUser = cacheUser.handJavaObject(data);
                        postLoginSuccess(hkUser);
                    }
                });
    }

    private void postLoginSuccess(HKUser data) {
        LoginResult loginResult = new LoginResult();
        loginResult.data = data;
        loginResult.code = LoginResult.CODE_SUCCESS;

        // The success tip is posted before loginState, so tip observers see it before the state
        // changes.
        String tip = String.format(ResourceUtil.getString("hk_tips_auto_login_suc"), data.getAccName());
        loginTips.setValue(tip);

        loginResult.setLoginSource("auto");
        loginState.setValue(loginResult);
    }

    /**
     * Sets only a message, leaving the code and data at LoginResult's defaults.
     */
    protected void postLoginInvalidState() {
        LoginResult loginResult = new LoginResult();
        loginResult.message = ResourceUtil.getString("hk_tips_login_invalid");
        loginState.setValue(loginResult);
    }

    /**
     * 取消登录
     */
    public void requestCancelLogin() {
        isCancel = true;
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling here keeps onFinish from starting a login after the ViewModel is cleared.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    public boolean isCancel() {
        return isCancel;
    }
}
