/*
 * Runs the account-and-password login screen. initView copies the privacy flag from the Intent
 * into the checkbox and links the agreement text. initEvent checks the box and the inputs before
 * asking LoginResultViewModel to log in, and its observer hands a successful LoginResult to
 * LoginManager and closes. Whenever finishActivity runs, the caller started through actionStart
 * gets RESULT_OK or RESULT_CANCELED from the box's state, whether or not the login succeeded.
 */
package com.quatazo.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.base.BaseViewModel;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.login.model.LoginResultViewModel;
import com.quatazo.sdk.router.HKRouter;
import com.quatazo.sdk.utils.TextViewLinker;

/**
 * Account and password login. Like RegisterActivity it takes the privacy state in and hands the
 * final box state back as the result code.
 */
public class AccountLoginActivity extends BaseActivity {
    private LoginResultViewModel viewModel;
    private TextViewLinker textViewLinker;
    private CheckBox cbPrivacy;
    private EditText etAccount;
    private EditText etPassword;

    public static void actionStart(Activity activity, boolean isPrivacyAgree, int requestCode, Bundle options) {
        Intent intent = new Intent(activity, AccountLoginActivity.class);
        // This key must match the one read in initView; a missing extra reads as false, so the box
        // starts unchecked.
        intent.putExtra("isPrivacyAgree", isPrivacyAgree);
        activity.startActivityForResult(intent, requestCode, options);
    }

    @NonNull
    @Override
    protected String getLayoutName() {
        return "hkhy_act_account_login";
    }

    @Override
    protected BaseViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void initViewModel() {
        viewModel = getActivityViewModel(LoginResultViewModel.class);
    }

    @Override
    protected void initView() {
        // The container's transition name pairs with finishAfterTransition in finishActivity,
        // which plays a shared-element transition back if the caller started one.
        findViewByName("hk_ll_contains").setTransitionName("abc");
        initTitleEvent(getStringByName("hk_account_login"), true, false);
        etAccount = findViewByName("hkhy_et_account");
        etPassword = findViewByName("hkhy_et_password");
        cbPrivacy = findViewByName("hk_iv_privacy_select");
        cbPrivacy.setChecked(getIntent().getBooleanExtra("isPrivacyAgree", false));
        TextView privacyTips = findViewByName("hk_tv_privacy_tips");
        // Tapping a link in the tips opens the agreement that its tag names, while the text's own
        // click listener toggles the box.
        textViewLinker = new TextViewLinker(privacyTips, (view, tag) -> HKRouter.doProtocolEvent(this, tag));
        textViewLinker.bindPrivacyLink();
        privacyTips.setOnClickListener(v -> cbPrivacy.setChecked(!cbPrivacy.isChecked()));
    }

    @Override
    protected void initEvent() {
        findViewByName("hk_btn_sure").setOnClickListener(v -> {
            if (!cbPrivacy.isChecked()) {
                showToastMsg(getStringByName("hk_tips_agree_privacy"));
                return;
            }
            // The account is trimmed but the password is not, so spaces typed in a password are
            // sent as they are.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                showToastMsg(getStringByName("hk_tips_acc_pwd_empty"));
                return;
            }
            viewModel.showLoading();
            viewModel.requestAccountLogin(account, password);
        });
        // A failed result with an empty message shows nothing, and the screen stays open for
        // another try.
        viewModel.getLoginResult().observe(this, result -> {
            if (result.isSuc()) {
                LoginManager.inst().onLoginResult(result);
                finishActivity();
            } else if (!TextUtils.isEmpty(result.message)) {
                showToastMsg(result.message);
            }
        });
    }

    @Override
    protected void finishActivity() {
        // The result code reports the privacy box, not the login outcome.
        setResult(cbPrivacy.isChecked() ? RESULT_OK : RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected boolean interceptKeyBackEvent() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView has assigned the linker.
        if (textViewLinker != null) {
            textViewLinker.clear();
        }
    }
}
