/*
 * Signs the player in from a cached TapTap session, and serves as the base of TapLoginActivity,
 * which turns the automatic path off through isAutoLogin. With auto login on, initView wires its
 * own views and asks the view model for a cached login. The login-state observer then either gives
 * a success to TapSDK after a short pause, or logs out the TapTap account and restarts TapTap
 * login. The back key is intercepted.
 */
package com.hk.zenvenix.tap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.hk.zenvenix.common.utils.ThreadUtils;
import com.hk.zenvenix.tap.model.TapLoginViewModel;
import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.data.LoginResult;

public class TapAutoLoginActivity extends BaseActivity {
    private TextView tvAutoTips;
    private View btnSwitch;
    private View autoPb;
    /**
     * Set once the switch path starts, so a button tap and a failed result cannot both restart
     * login.
     */
    private volatile boolean isStartAccAct;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TapAutoLoginActivity.class);
        context.startActivity(intent);
    }

    protected TapLoginViewModel tapLoginViewModel;

    @Override
    protected void initViewModel() {
        tapLoginViewModel = getActivityViewModel(TapLoginViewModel.class);
    }

    @Override
    protected BaseViewModel getViewModel() {
        return tapLoginViewModel;
    }

    @Override
    protected void initView() {
        // Subclasses that return false get the base activity's view setup instead of the
        // auto-login views.
        if (isAutoLogin()) {
            initAutoView();
        } else {
            super.initView();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        tapLoginViewModel.getLoginState().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(final LoginResult result) {
                tapLoginViewModel.closeLoading();
                if (result.isSuc()) {
                    // In auto mode the switch button and progress bar are hidden, and the success
                    // is handled 500 ms later, so the updated screen stays visible briefly before
                    // handleLoginSuccess closes it.
                    if(isAutoLogin()){
                        setStartLoginView();
                        // 延时执行
                        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleLoginSuccess(result);
                            }
                        }, 500);
                        return;
                    }
                    handleLoginSuccess(result);
                } else {
                    // Any failure shows a toast when it carries a message, then sends the player
                    // to a fresh TapTap login.
                    if (!TextUtils.isEmpty(result.message)) {
                        showToastMsg(result.message);
                    }
                    startSwitchAccountAndFinish();
                }
            }
        });
    }

    private void initAutoView() {
        tvAutoTips = findViewByName("hk_tv_auto_tips");
        btnSwitch = findViewByName("hk_btn_switch");
        autoPb = findViewByName("hk_auto_pb");

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the view model to cancel the pending cached login before switching
                // accounts.
                tapLoginViewModel.requestCancelLogin();
                startSwitchAccountAndFinish();
            }
        });
        tapLoginViewModel.getLoginTips().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                tvAutoTips.setText(s);
            }
        });

        // Starts the cached login. Its result arrives through the login-state observer set up in
        // initEvent.
        tapLoginViewModel.requestTapCacheLogin();
    }


    private void setStartLoginView() {
        btnSwitch.setVisibility(View.INVISIBLE);
        autoPb.setVisibility(View.INVISIBLE);
    }

    /**
     * 登录成功后回调处理
     */
    protected void handleLoginSuccess(LoginResult result) {
        TapSDK.getInstance().onTapLoginSuccess(result);
        finish();
    }

    /**
     * 启动账号切换流程
     */
    protected void startSwitchAccountAndFinish() {
        // Repeat calls do nothing. The flag is never reset, because the activity finishes right
        // after.
        if (isStartAccAct) {
            return;
        }
        isStartAccAct = true;
        // Clears the TapTap session and the local user first, then tapLogin opens TapLoginActivity
        // after a 100 ms delay.
        TapSDK.getInstance().tapLogout();
        TapSDK.getInstance().tapLogin();
        finish();
    }

    @Override
    protected boolean interceptKeyBackEvent() {
        return true;
    }

    @NonNull
    @Override
    protected String getLayoutName() {
        return "hkhy_act_auto_login";
    }

    /**
     * 是否自动登录
     */
    protected boolean isAutoLogin(){
        // TapLoginActivity overrides this to false. This one flag chooses the view setup and
        // whether the success delay applies.
        return true;
    }
}
