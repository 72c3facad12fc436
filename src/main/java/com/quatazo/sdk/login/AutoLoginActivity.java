/*
 * Drives an automatic login with AutoLoginViewModel. initEvent subscribes to the login state
 * before it calls requestCacheUser, and the tips from the view model fill the text view. A failed
 * result or the switch button opens PhoneLoginActivity and finishes this screen, while a success
 * goes to LoginManager and closes without opening another screen.
 */
package com.quatazo.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.login.model.AutoLoginViewModel;

/**
 * Logs in with the cached account after a short delay; a failure or the switch button opens the
 * phone login instead.
 */
public class AutoLoginActivity extends BaseActivity {
    private AutoLoginViewModel viewModel;

    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    @NonNull
    @Override
    protected String getLayoutName() {
        return "hkhy_act_auto_login";
    }

    @Override
    protected BaseViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void initViewModel() {
        viewModel = getActivityViewModel(AutoLoginViewModel.class);
    }

    @Override
    protected void initView() {
        TextView tvAutoTips = findViewByName("hk_tv_auto_tips");
        viewModel.getLoginTips().observe(this, tvAutoTips::setText);
        findViewByName("hk_btn_switch").setOnClickListener(v -> {
            // switchToPhoneLogin calls finish, after which the observer's isFinishing check drops
            // any result that still arrives.
            viewModel.requestCancelLogin();
            switchToPhoneLogin();
        });
    }

    @Override
    protected void initEvent() {
        viewModel.getLoginState().observe(this, result -> {
            // A result that arrives after the switch button was pressed is not used.
            if (result == null || isFinishing()) {
                return;
            }
            if (result.isSuc()) {
                LoginManager.inst().onLoginResult(result);
                finish();
            } else {
                if (!TextUtils.isEmpty(result.message)) {
                    showToastMsg(result.message);
                }
                switchToPhoneLogin();
            }
        });
        viewModel.requestCacheUser();
    }

    private void switchToPhoneLogin() {
        // The phone screen is started before finish, so it replaces this one instead of leaving
        // the screen beneath exposed.
        PhoneLoginActivity.actionStart(this);
        finish();
    }
}
