/*
 * Exchanges the player's current TapTap token and profile for the SDK's login at the channel's
 * verify endpoint and posts the outcome as a LoginResult on loginState. requestTapCacheLogin first
 * puts the auto-login tip with the player's name on loginTips, then runs the same request. A
 * missing token or profile fails at once without a network call, and a successful reply that
 * arrives after the login was cancelled is dropped.
 */
package com.hk.zenvenix.tap.model;

import androidx.annotation.NonNull;

import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.hk.zenvenix.tap.net.TapNetwork;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.login.model.AutoLoginViewModel;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges the TapTap sign-in (token and profile) for the SDK's login; the answer arrives on
 * loginState.
 */
public class TapLoginViewModel extends AutoLoginViewModel {
    private final TapNetwork tapNetwork = new TapNetwork();

    /**
     * The cached TapTap sign-in: shows the auto-login tip with the player's name first.
     */
    public void requestTapCacheLogin() {
        Profile profile = TapLoginHelper.getCurrentProfile();
        // No profile gives an empty name, so the tip can still be formatted.
        String name = profile == null ? "" : profile.getName();
        // When the tip string is missing from the merged resources, ResourceUtil returns "" and
        // the tip is empty.
        loginTips.setValue(String.format(ResourceUtil.getString("hk_tips_auto_login"), name));
        requestTapLogin();
    }

    public void requestTapLogin() {
        AccessToken token = TapLoginHelper.getCurrentAccessToken();
        Profile profile = TapLoginHelper.getCurrentProfile();
        // Both are needed for the request body, so either being null ends the login here.
        if (token == null || profile == null) {
            loginState.setValue(new LoginResult().failState("no TapTap login"));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("tap_token", token.kid);
            body.put("openid", profile.getOpenid());
            body.put("name", profile.getName());
        } catch (JSONException e) {
            // The exception is only printed, and the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        tapNetwork.loginVerify(body, new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                loginState.setValue(new LoginResult().failState(msg));
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                // The switch button cancelled this login.
                if (isCancel()) {
                    return;
                }
                // The server's data is turned into an HKUser and wrapped as a success.
                LoginResult result = new LoginResult().sucState(new HKUser().handJavaObject(data));
                // Marks the result as a TapTap login for whoever observes loginState.
                result.setLoginSource("taptap");
                loginState.setValue(result);
            }
        });
    }
}
