/*
 * Runs WeChat authorization login as one process-wide instance. loginIn creates the WeChat API
 * handle on first use, sends an auth request tagged with a random state and keeps the caller's
 * callback. WXEntryActivity later passes WeChat's reply intent to handleIntent, which routes it
 * through the handle to onResp. onResp checks the error code and the echoed state, then gives the
 * code or a failure message to the stored callback. loginOut releases the handle, the refresh
 * receiver and the callback, so the next loginIn starts from scratch.
 */
package com.hk.zenvenix.service.thridlogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.callback.LogoutCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WXAuthService implements IWXAPIEventHandler {
    /**
     * Re-registers the app when WeChat sends a refresh broadcast. It is created together with api
     * and dropped by unregisterReceiver.
     */
    private BroadcastReceiver  receiver;
    private IWXAPI api;
    private LoginCallback<String> loginCallback;
    /**
     * State of the latest request. onResp accepts a successful reply only when its state equals
     * this value, and each loginIn replaces it.
     */
    private String nonceStr = "";

    private WXAuthService() {

    }

    /**
     * The holder class builds the instance on the first getInstance call, and class initialization
     * creates it only once.
     */
    private static class SingleHolder {
        public static final WXAuthService INSTANCE = new WXAuthService();
    }

    public static WXAuthService getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 微信登陆
     */
    public void loginIn(@NonNull Activity context, @NonNull LoginCallback<String> callback) {
        // Runs only on the first login, or after loginOut has cleared api. The api and the receiver
        // are bound to the application, so they outlive this activity and any activity's loginOut
        // releases them.
        if (api == null) {
            String wxAppId = ResourceUtil.getString("hk_wx_appId");
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
            api.registerApp(wxAppId);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Uses the same resource lookup as loginIn, so the app is re-registered under
                    // the configured id.
                    api.registerApp(ResourceUtil.getString("hk_wx_appId"));
                }
            };
            //注册微信刷新广播，收到后重新注册应用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                        Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            }
        }

        // This check runs on every login, so a missing WeChat app fails at once and leaves the
        // stored callback unchanged.
        if (!api.isWXAppInstalled()) {
            callback.onLoginFail("微信未安装,请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        // The fixed prefix plus a random UUID gives each request a distinct state: "hk" followed
        // by 36 characters.
        req.state = "hk" + UUID.randomUUID().toString();//用于保持请求和回调的状态，授权请求后原样带回给第三方,建议带上。
        nonceStr = req.state;
        api.sendReq(req);

        // The reply comes back later, through WXEntryActivity and handleIntent, so the callback is
        // held here until onResp uses it.
        loginCallback = callback;
    }

    /**
     * 微信登出
     */
    public void loginOut(@NonNull Activity context, LogoutCallback callback) {
        // Releases the receiver first, then the handle. Both were registered on the application
        // context, so they are released there even if this activity is not the one loginIn
        // received.
        unregisterReceiver(context);
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
        if (loginCallback != null) {
            loginCallback = null;
        }
        // Reports success whether or not a login was in progress.
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }

    /**
     * 将微信回调的Intent交给当前处理器
     */
    public void handleIntent(Intent intent) {
        // Without a handle, as before any loginIn or after loginOut, the reply intent is only
        // logged and dropped.
        if (api == null) {
            HKLogger.i("IWXAPI is null");
            return;
        }

        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HKLogger.i("code " + baseResp.errCode);
        // A reply with no pending login, such as one after loginOut, is logged but otherwise
        // ignored.
        if (loginCallback == null) {
            return;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                loginCallback.onLoginFail("cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                //获取回调返回的code
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                // A reply whose state differs from the latest request, such as an answer to an
                // older request, is rejected.
                if (!nonceStr.equals(resp.state)) {
                    loginCallback.onLoginFail("resp.state is invalid:" + resp.state);
                    return;
                }

                String code = resp.code;
                if (TextUtils.isEmpty(code)) {
                    loginCallback.onLoginFail("resp.code is invalid");
                    break;
                }
                loginCallback.onLoginSuccess(code);
                break;
            default:
                loginCallback.onLoginFail("login fail");
                break;
        }
        // The answer to the latest request ends that login, so a second delivery of it is ignored.
        loginCallback = null;
    }

    /**
     * 注销注册信息广播
     */
    private void unregisterReceiver(@NonNull Activity context) {
        // receiver is null before loginIn creates api, and again once it is unregistered.
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
