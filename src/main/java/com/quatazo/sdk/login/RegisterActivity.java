/*
 * Registration screen that checks the privacy box and the account and password lengths locally,
 * then asks RegisterViewModel to register. It observes two streams: random account data fills the
 * input fields, and login results either close the screen and forward the result to LoginManager
 * or show the failure message. When the screen closes, the result code tells the caller from
 * actionStart whether the privacy box was checked. initEvent reads cbPrivacy, etAccount and
 * etPassword, which are only assigned in initView, so the views must be looked up before the
 * events are bound.
 */
package com.quatazo.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.login.model.RegisterViewModel;
import com.quatazo.sdk.router.HKRouter;
import com.quatazo.sdk.utils.TextViewLinker;
import com.quatazo.sdk.utils.ViewsUtil;

/**
 * 注册界面，使用TextViewLinker 来处理隐私协议展示
 */
public class RegisterActivity extends BaseActivity {
    private RegisterViewModel viewModel;
    private TextViewLinker textViewLinker;
    private CheckBox cbPrivacy;
    private EditText etAccount;
    private EditText etPassword;

    @Override
    @NonNull
    protected String getLayoutName() {
        return "hkhy_act_register_account";
    }

    /**
     * The privacy flag travels as an extra and presets the checkbox in initEvent, and requestCode
     * is answered by the setResult call in finishActivity.
     */
    public static void actionStart(Activity context, boolean isPrivacyAgree, int requestCode, Bundle bundle) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("isPrivacyAgree", isPrivacyAgree);
        context.startActivityForResult(intent, requestCode, bundle);
    }

    @NonNull
    @Override
    public RegisterViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void initViewModel() {
        viewModel = getActivityViewModel(RegisterViewModel.class);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Defaults to false when the extra is absent, so a screen started without actionStart
        // opens with the box unchecked.
        boolean isPrivacyAgree = getIntent().getBooleanExtra("isPrivacyAgree", false);
        cbPrivacy.setChecked(isPrivacyAgree);

        // After the account text is filled, the cursor moves to its end; for example, an
        // 8-character name puts the cursor at index 8.
        viewModel.getRandAccountResult().observe(this, result -> {
            etAccount.setText(result.getUserName());
            etAccount.setSelection(result.getUserName().length());
            etPassword.setText(result.getPassword());
        });
        viewModel.getLoginResult().observe(this, result -> {
            if (result.isSuc()) {
                handleLoginResult(result);
            } else {
                // A failed result with an empty message shows nothing at all.
                if (!TextUtils.isEmpty(result.message)) {
                    showToastMsg(result.message);
                }
            }
        });
    }


    @Override
    protected void initView() {
        super.initView();
        LinearLayout viewGroup = findViewByName("hk_ll_contains");
        // setTransitionName exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            viewGroup.setTransitionName("abc");
        }
        String title = getStringByName("hk_regis_acc");
        initTitleEvent(title, true, false);
        ivClose.setVisibility(View.GONE);
        TextView registerBtn = findViewByName("hk_btn_register_sure");
        registerBtn.setTag("btn_register_sure");
        // Checks run in a fixed order: privacy, then account, then password. The first one that
        // fails shows its toast and returns, so requestRegister runs only when all three pass.
        registerBtn.setOnClickListener(v -> {
            if (!cbPrivacy.isChecked()) {
                showToastMsg(getStringByName("hk_tips_agree_privacy"));
                return;
            }
            String account = etAccount.getText().toString();
            // The account must be 6 to 30 characters inclusive; for example, 5 characters is
            // rejected and 6 is accepted.
            if (TextUtils.isEmpty(account) || account.length() < 6 || account.length() > 30) {
                showToastMsg(getStringByName("hk_tips_acc_invalid"));
                return;
            }
            String password = etPassword.getText().toString();
            // The password must be 6 to 18 characters inclusive; for example, 19 characters is
            // rejected.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
                showToastMsg(getStringByName("hk_tips_pwd_invalid"));
                return;
            }
            viewModel.requestRegister(account, password);
        });
        View ivAccountClear = findViewByName("hk_iv_account_clear");
        etAccount = findViewByName("hkhy_et_account");
        ViewsUtil.bindFocusVisibility(etAccount, ivAccountClear);

        View ivPwdClear = findViewByName("hk_iv_pwd_clear");
        etPassword = findViewByName("hkhy_et_password");
        etAccount.setHint(getStringByName("hk_hint_limit_acc"));
        etPassword.setHint(getStringByName("hk_hint_limit_pwd"));
        ViewsUtil.bindFocusVisibility(etPassword, ivPwdClear);
        ViewsUtil.bindBtnEnable(registerBtn, etAccount, etPassword);

        TextView privacyTips = findViewByName("hk_tv_privacy_tips");
        // Tapping a link inside the tips text sends its URL to HKRouter.doProtocolEvent with this
        // activity.
        textViewLinker = new TextViewLinker(privacyTips, (view, url) ->
                                                    HKRouter.doProtocolEvent(RegisterActivity.this, url));
        textViewLinker.bindPrivacyLink();
        cbPrivacy = findViewByName("hk_iv_privacy_select");
        // Tapping the tips text toggles the checkbox. cbPrivacy is read at click time, so
        // assigning it on the line above is enough.
        privacyTips.setOnClickListener(v -> cbPrivacy.setChecked(!cbPrivacy.isChecked()));
    }

    @Override
    protected void finishActivity() {
        // RESULT_OK when the box is checked, otherwise RESULT_CANCELED, whether or not
        // registration happened.
        setResult(cbPrivacy.isChecked() ? RESULT_OK : RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }




    /**
     * finish() only schedules the close, so the result is still handed to LoginManager within this
     * same call.
     */
    private void handleLoginResult(LoginResult loginResult) {
        // 获取到了登录信息，关闭当前界面
        finish();
        LoginManager.inst().onLoginResult(loginResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView created the linker.
        if (textViewLinker != null) {
            textViewLinker.clear();
        }
    }
}
