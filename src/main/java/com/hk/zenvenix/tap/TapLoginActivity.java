/*
 * TapTap login screen with a privacy-consent checkbox. It is built on TapAutoLoginActivity with
 * auto login off, so it keeps the inherited login-state observer but not the automatic views. The
 * TapTap button works only once consent is checked: it registers a TapTap login callback and
 * starts TapTap's own login, and a token success makes the view model run the account login. The
 * other-login button passes the consent state to TapSDK and closes the screen. The TapTap callback
 * is unregistered in onDestroy.
 */
package com.hk.zenvenix.tap;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.view.HKClickableSpan;
import com.quatazo.sdk.router.HKRouter;
import com.quatazo.sdk.utils.TextViewLinker;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

public class TapLoginActivity extends TapAutoLoginActivity {
    private CheckBox cbPrivacy;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TapLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        View ivService = findViewByName("hk_iv_service");
        // The service button is optional in the layout, so a missing view is skipped.
        if (ivService != null) {
            ivService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HKRouter.openCs(TapLoginActivity.this);
                }
            });
        }

        cbPrivacy = findViewByName("hk_iv_privacy_select");
        TextView tvPrivacyTips = findViewByName("hk_tv_privacy_tips");
        // Makes the privacy links in the tips text clickable. A tapped link's tag is passed to
        // HKRouter.doProtocolEvent.
        new TextViewLinker(tvPrivacyTips, new HKClickableSpan.OnClickListener() {
            @Override
            public void onClick(View view, @Nullable Object tag) {
                HKRouter.doProtocolEvent(TapLoginActivity.this, tag);
            }
        }).bindPrivacyLink();

        tvPrivacyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbPrivacy.setChecked(!cbPrivacy.isChecked());
            }
        });

        // Tapping the tips text or the surrounding row toggles the checkbox.
        View llPrivacy = findViewByName("hk_ll_privacy");
        tvPrivacyTips.setOnClickListener(getCheckBoxListener());
        llPrivacy.setOnClickListener(getCheckBoxListener());
        View loginBtn = findViewByName("tap_btn_tap_login");
        View otherLoginBtn = findViewByName("hk_btn_phone_login");
        otherLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherLogin();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is required only for TapTap login. otherLogin passes on the current
                // checkbox state instead of blocking.
                if (!cbPrivacy.isChecked()) {
                    showToastMsg(getStringByName("hk_tips_agree_privacy"));
                    return;
                }
                startTapLogin();
            }
        });
    }

    private void otherLogin(){
        // TapSDK builds its login callback from the current activity and runs the account login
        // 100 ms later, while this screen closes right away.
        TapSDK.getInstance().otherLogin(cbPrivacy.isChecked());
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        // Removes the callback registered in startTapLogin, so it does not outlive this activity.
        super.onDestroy();

        // 注销Tap登录回调
        TapLoginHelper.unregisterLoginCallback();

    }

    private void startTapLogin() {
        // Loading stays visible until the inherited observer, a cancel or an error closes it.
        tapLoginViewModel.showLoading();
        // Registered before the TapTap login starts, so this launch has a receiver for its result.
        // Each tap registers a new callback.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                HKLogger.d("tap onLoginSuccess");
                // The screen stays open after the TapTap token arrives. It closes only on a later
                // result through the inherited observer, or on an error.
                tapLoginViewModel.requestTapLogin();
            }

            @Override
            public void onLoginCancel() {
                HKLogger.d("tap onLoginCancel");
                // A cancel only hides loading and leaves the screen open for another try.
                tapLoginViewModel.closeLoading();
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                // Falls back to an empty message when TapTap gives no error object. The failure is
                // reported through TapSDK and the screen closes.
                String message = "";
                if (error != null) {
                    HKLogger.e("tap onLoginError:" + error.toJsonString());
                    message = error.getMessage();
                }
                tapLoginViewModel.closeLoading();
                TapSDK.getInstance().onTapLoginFail(message);
                finishActivity();
            }
        });
        // Requests the public_profile permission. The outcome arrives through the callback
        // registered above.
        TapLoginHelper.startTapLogin(this, "public_profile");
    }

    private View.OnClickListener getCheckBoxListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbPrivacy.setChecked(!cbPrivacy.isChecked());
            }
        };
    }

    @NonNull
    @Override
    protected String getLayoutName() {
        return "tap_act_login";
    }

    @Override
    protected boolean isAutoLogin() {
        // Turns off the auto-login views and the 500 ms success delay, so initView starts from the
        // base activity's setup.
        return false;
    }
}
