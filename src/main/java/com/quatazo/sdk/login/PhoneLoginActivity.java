/*
 * Runs the phone-number and SMS-code login screen, which also links to account login,
 * registration, quick visitor login and a WX login button. initViewModel creates the phone and
 * visitor view models, initView inflates a header stub and looks up the views by resource name,
 * and initEvent wires the click handlers and LiveData observers; initEvent uses the fields that
 * initView fills. Login results from either view model go through handleLoginResult, which tells
 * LoginManager and closes the screen. The privacy checkbox state is shared with child screens: it
 * is passed to them and comes back as a result code. The hasTransAnima flag picks how the screen
 * finishes.
 */
package com.quatazo.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.hk.zenvenix.common.permission.PermissionChecker;
import com.hk.zenvenix.common.utils.AppUtils;
import com.hk.zenvenix.common.utils.CacheUtils;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.PermissionUtils;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.hk.zenvenix.common.utils.ViewUtil;
import com.hk.zenvenix.common.view.HKClickableSpan;
import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.base.BaseViewModel;
import com.hk.zenvenix.base.HKConfig;
import com.quatazo.sdk.core.event.LiveDataBus;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.data.state.LoadingState;
import com.quatazo.sdk.data.state.VerifyCodeState;
import com.quatazo.sdk.login.event.LoginResultEvent;
import com.quatazo.sdk.login.model.PhoneCodeModel;
import com.quatazo.sdk.login.model.VisitorModel;
import com.quatazo.sdk.router.HKRouter;
import com.quatazo.sdk.utils.ScreenshotUtil;
import com.quatazo.sdk.utils.TextViewLinker;
import com.quatazo.sdk.utils.ViewsUtil;

/**
 * Also observes the global LoginResult bus through onChanged, so a successful login posted there
 * closes this screen.
 */
public class PhoneLoginActivity extends BaseActivity implements Observer<LoginResult> {

    /**
     * Container given the transition name "abc" so it can be a shared element; its measured width
     * also sets the width of the quick-login screenshot.
     */
    private LinearLayout rootView;

    private PhoneCodeModel phoneViewModel;
    private VisitorModel visitorViewModel;

    private EditText etPhone;
    private EditText etCode;

    private TextView btnVerifyCode;
    private View btnPhoneLoin;

    private TextViewLinker textViewLinker;
    private TextView tvPrivacy;
    private CheckBox cbPrivacy;
    private View btnAccLogin;
    private View btnQuickLogin;
    private View btnWXLogin;

    /**
     * Set in initEvent to true only when the launching intent had no isPrivacyAgree extra.
     */
    private boolean isFirstAct;
    /**
     * True when the launcher passed a transition options bundle; finishActivity then uses
     * finishAfterTransition. It is cleared before finishing after a login or before registering.
     */
    private boolean hasTransAnima;

    //转场动画View
    private View privacyViews;
    /**
     * Always puts isPrivacyAgree as false, so the extra is present and isFirstAct ends up false.
     */
    public static void actionStart(Activity activity) {
        actionStart(activity, false);
    }

    public static void actionStart(Activity activity, boolean isPrivacyAgree) {
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        intent.putExtra("isPrivacyAgree", isPrivacyAgree);
        activity.startActivity(intent);
    }

    /**
     * A non-null options bundle marks the intent with hasTransAnima, so this screen will finish
     * through the shared-element transition.
     */
    public static void actionStart(Activity activity, boolean isPrivacyAgree, int requestCode, Bundle options) {
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        intent.putExtra("isPrivacyAgree", isPrivacyAgree);
        if(options != null) {
            intent.putExtra("hasTransAnima", true);
        }
        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Shared by the account-login and register launches; onActivityResult uses it to sync the
     * privacy checkbox from either screen.
     */
    private static final int ACC_REQUEST_CODE = 0x1078;

    @NonNull
    @Override
    public BaseViewModel getViewModel() {
        // Returns null until initViewModel has run.
        return phoneViewModel;
    }

    @Override
    protected void initViewModel() {
        phoneViewModel = getActivityViewModel(PhoneCodeModel.class);
        visitorViewModel = getActivityViewModel(VisitorModel.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to this activity's lifecycle, so bus results stop arriving once it is destroyed.
        LiveDataBus.of(LoginResultEvent.class).getLoginResult().observe(this, this);
    }

    @Override
    public void onChanged(LoginResult loginResult) {
        // Only success matters here: failures from the bus are ignored, while handleLoginResult
        // shows failure messages.
        if(loginResult == null) {
            return;
        }

        if(loginResult.isSuc()) {
            finisWithoutAnima();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        hasTransAnima = getIntent().getBooleanExtra("hasTransAnima", false);
        // A transition launch shows a title bar stub. Otherwise a logo or cs stub is inflated,
        // depending on isHK, and the service button is looked up with a null check in case it is
        // absent.
        if(hasTransAnima) {
            ((ViewStub) findViewByName("hk_stub_title")).inflate();
            initTitleEvent(getStringByName("hk_phone_login"), true, false);
        }else {
            ((ViewStub) findViewByName(HKConfig.get().isHK() ? "hk_stub_logo" : "hk_stub_cs")).inflate();
            initServiceEvent();
        }

        rootView = findViewByName("hk_ll_contains");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scene transitions need API 21, so older devices get no transition name and no shared
            // element.
            rootView.setTransitionName("abc");
        }
        etPhone = findViewByName("hkhy_et_iphone");
        etCode = findViewByName("hkhy_et_verify_code");
        View clearPhoneView = findViewByName("hk_iv_phone_clear");
        View clearCodeView = findViewByName("hk_iv_verify_code_clear");
        btnVerifyCode = findViewByName("hk_btn_verify_code");
        btnPhoneLoin = findViewByName("hk_btn_sure");

        // Each clear icon is tied to its field, and the login button to both fields, through
        // ViewsUtil.
        ViewsUtil.bindFocusVisibility(etPhone, clearPhoneView);
        ViewsUtil.bindFocusVisibility(etCode, clearCodeView);
        ViewsUtil.bindBtnEnable(btnPhoneLoin, etPhone, etCode);

        tvPrivacy = findViewByName("hk_tv_privacy_tips");
        cbPrivacy = findViewByName("hk_iv_privacy_select");
        btnAccLogin = findViewByName("hk_ll_account_login");
        btnQuickLogin = findViewByName("hk_ll_flash_login");
        btnWXLogin = findViewByName("hk_ll_wx_login");

        privacyViews = findViewByName("hk_ll_privacy");
        // Tapping the privacy row or its text flips the checkbox, so the small box need not be hit
        // exactly.
        privacyViews.setOnClickListener(getCheckBoxListener());

        tvPrivacy.setOnClickListener(getCheckBoxListener());
    }

    @Override
    protected void initEvent() {
        bindViewModelEvent(phoneViewModel);
        bindViewModelEvent(visitorViewModel);
        isFirstAct = !getIntent().hasExtra("isPrivacyAgree");
        boolean isPrivacyAgree = getIntent().getBooleanExtra("isPrivacyAgree", false);
        // When the extra is missing, the box starts unchecked.
        cbPrivacy.setChecked(isPrivacyAgree);

        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // Only the trimmed length is checked, not that the characters are digits:
                // "1380013800" (10 chars) is rejected, but any 11 characters are sent.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    // "LOGIN" tells the view model which purpose the code is requested for.
                    phoneViewModel.requestVerifyCode(phone, "LOGIN");
                } else {
                    phoneViewModel.showToastText(getStringByName("hk_tips_phone_invalid"));
                }
            }
        });

        // Each link span in the privacy text carries a tag that HKRouter.doProtocolEvent uses to
        // open the matching document.
        textViewLinker = new TextViewLinker(tvPrivacy, new HKClickableSpan.OnClickListener() {
            @Override
            public void onClick(View v, Object tag) {
                HKRouter.doProtocolEvent(PhoneLoginActivity.this, tag);
            }
        });
        textViewLinker.bindPrivacyLink();

        btnAccLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccLogin();
            }
        });
        // When registration is not allowed, both quick login and WX login are hidden, leaving
        // phone and account login.
        if (HKConfig.get().canRegister()) {
            setLoginEvent();
        } else {
            btnQuickLogin.setVisibility(View.GONE);
            btnWXLogin.setVisibility(View.GONE);
        }

        // The view model drives the countdown: each tick sets the button label and disables it
        // until it may be resent.
        phoneViewModel.getCountDownTime().observe(this, new Observer<VerifyCodeState>() {
            @Override
            public void onChanged(VerifyCodeState verifyCodeState) {
                btnVerifyCode.setText(verifyCodeState.verifyCodeStr);
                btnVerifyCode.setEnabled(verifyCodeState.enable);
            }
        });
        btnPhoneLoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: privacy agreement, then an 11-character phone, then a
                // non-empty code; the code is not trimmed, so spaces count as input.
                if (!cbPrivacy.isChecked()) {
                    showToastMsg(getStringByName("hk_tips_agree_privacy"));
                    return;
                }
                String phone = etPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    String code = etCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        showToastMsg(getStringByName("hk_tips_code_invalid"));
                        return;
                    } else {
                        phoneViewModel.requestPhoneLogin(phone, code);
                    }
                } else {
                    showToastMsg(getStringByName("hk_tips_phone_invalid"));
                }
            }
        });
        //手机登录的结果
        phoneViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                // Phone-login and visitor-login results both go through handleLoginResult, so
                // success and error handling is the same.
                handleLoginResult(loginResult);
            }
        });

        //快速登录的结果
        visitorViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult result) {
                handleLoginResult(result);
            }
        });
        // A quick-login account is first saved as a screenshot image, and then registration is
        // requested.
        visitorViewModel.getQuickLoginResult().observe(this, new Observer<HKUser>() {
            @Override
            public void onChanged(HKUser hkUser) {
                initScreenshotView(hkUser);
            }
        });
    }

    /**
     * In review mode the quick-login button is relabelled and opens registration instead, and WX
     * login is hidden; the early return skips the normal handlers.
     */
    private void setLoginEvent() {
        if (HKConfig.get().isReView()) {
            TextView tvFlashLogin = findViewByName("hk_tv_flash_login");
            if (tvFlashLogin != null) {
                tvFlashLogin.setText(getStringByName("hk_regis_acc"));
            }

            btnQuickLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startRegisterAcc();
                }
            });
            btnWXLogin.setVisibility(View.GONE);
            return;
        }

        // WX login is shown only when configured and, like quick login, needs the privacy box
        // checked before it starts.
        if (HKConfig.get().isWxLogin()) {
            if (btnWXLogin.getVisibility() != View.VISIBLE) {
                btnWXLogin.setVisibility(View.VISIBLE);
            }
            btnWXLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbPrivacy.isChecked()) {
                        showToastMsg(getStringByName("hk_tips_agree_privacy"));
                        return;
                    }
                    phoneViewModel.startWXLogin(PhoneLoginActivity.this);
                }
            });
        } else {
            btnWXLogin.setVisibility(View.GONE);
        }
        // Quick login needs privacy agreement before the permission check in startQuickLogin.
        btnQuickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbPrivacy.isChecked()) {
                    showToastMsg(getStringByName("hk_tips_agree_privacy"));
                    return;
                }
                startQuickLogin();
            }
        });
    }

    /**
     * 绑定viewmodel中的回调
     */
    private void bindViewModelEvent(BaseViewModel viewModel) {
        // A null model is skipped, so calling this before initViewModel does nothing.
        if(viewModel == null) {
            return;
        }
        viewModel.getToastTextObserver().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                showToastMsg(msg);
            }
        });
        // One loading overlay serves both view models, so either one can show or hide it.
        viewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState.showLoading) {
                    showLoadingView();
                } else {
                    closeLoadingView();
                }
            }
        });
    }

    private void initServiceEvent() {
        View serviceBtn = findViewByName("hk_iv_service");
        if (serviceBtn != null) {
            serviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HKRouter.openCs(PhoneLoginActivity.this);
                }
            });
        }
    }

    /**
     * Builds a new listener on each call; every listener toggles the same checkbox.
     */
    @NonNull
    private View.OnClickListener getCheckBoxListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbPrivacy.setChecked(!cbPrivacy.isChecked());
            }
        };
    }

    /**
     * Unlike onChanged, this does not null-check the result. On failure a toast appears only when
     * a message is present.
     */
    private void handleLoginResult(LoginResult loginResult) {
        if (loginResult.isSuc()) {
            LoginManager.inst().onLoginResult(loginResult);
            finisWithoutAnima();
        } else {
            if (!TextUtils.isEmpty(loginResult.message)) {
                showToastMsg(loginResult.message);
            }
        }
    }

    /**
     * On API 21+ the privacy row and the container are passed as shared elements; below that,
     * options stay null and the child starts without a transition.
     */
    private void startAccLogin() {
        Bundle options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair p1 = Pair.create(privacyViews, privacyViews.getTransitionName());
            Pair p2 = Pair.create(rootView, rootView.getTransitionName());
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p1, p2);
            options = activityOptions.toBundle();
        }
        AccountLoginActivity.actionStart(this, cbPrivacy.isChecked(), ACC_REQUEST_CODE, options);
    }

    /**
     * The permission check runs again each time, so the onGranted callback can safely call this
     * method again to continue the login.
     */
    private void startQuickLogin() {
        if (!PermissionUtils.hasMediaImagesPermission(this)) {
            requestPermission();
            return;
        }
        visitorViewModel.requestQuickLogin();
    }

    private void startRegisterAcc() {
        Bundle options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair p1 = Pair.create(privacyViews, privacyViews.getTransitionName());
            Pair p2 = Pair.create(rootView, rootView.getTransitionName());
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p1, p2);
            options = activityOptions.toBundle();
        }
        RegisterActivity.actionStart(this, cbPrivacy.isChecked(), ACC_REQUEST_CODE, options);
    }

    /**
     * On API 33+ READ_MEDIA_IMAGES is requested, and WRITE_EXTERNAL_STORAGE on older versions.
     * hasRequestStorage is set after a grant or a denial, so isFirstRequest is false from then on.
     */
    private void requestPermission() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionChecker.permission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES} : permissions)
                .theme("HKTheme_Fullscreen")
                .isFirstRequest(!CacheUtils.getBoolean("hasRequestStorage"))
                .reason(getStringByName("hk_permission_quick_login"))
                .rationale(new PermissionChecker.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionChecker.OnRationaleListener.Config config) {
                        HKLogger.i("rationale callback");
                        config.rationaleDesc(ResourceUtil.getString("hk_permission_quick_login") + ","
                                + ResourceUtil.getString("hk_permission_setting_tips"));
                    }
                })
                .callback(new PermissionChecker.PermissionCallbacks() {
                    @Override
                    public void onGranted() {
                        CacheUtils.putBoolean("hasRequestStorage", true);
                        HKLogger.i("requestPermission onGranted");
                        startQuickLogin();
                    }

                    @Override
                    public void onDenied() {
                        HKLogger.i("requestPermission onDenied");
                        CacheUtils.putBoolean("hasRequestStorage", true);
                    }
                }).request();
    }

    /**
     * Draws the new account's name and password in plain text into an image, saves it and then
     * requests registration. The finally block calls requestRegister even if drawing or saving
     * throws, but the early returns skip registration.
     */
    private void initScreenshotView(HKUser user) {
        if(rootView == null) {
            return;
        }
        int viewWidth = rootView.getMeasuredWidth();//获取根布局的宽度
        View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "hkhy_include_screen_shot"), null);
        if (view == null) {
            return;
        }

        View backView = findViewByName(view, "hk_iv_back");
        backView.setVisibility(View.GONE);
        TextView tvTitle = findViewByName(view, "hk_tv_title");
        tvTitle.setText(AppUtils.getAppName());
        EditText etAccount = findViewByName(view, "hkhy_et_account");
        etAccount.setText(user.getUserName());

        EditText etPassword = findViewByName(view, "hkhy_et_password");
        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        etPassword.setText(user.getPassword());

        // The height is fixed at 250dp and the width is the root's measured width, so the image
        // matches the screen's width.
        int viewHeight = ViewUtil.dp2px(this, 250F);

        int widthX = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        int heightY = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
        view.measure(widthX, heightY);
        //设置测量之后的各个布局的mWidth和mHeight
        //否则控件大小还是0*0
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        try {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            // The saved image is half size, for example 1080x750 becomes 540x375; the timestamp in
            // the name keeps repeated saves from overwriting each other.
            Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, w / 2, h / 2, true);
            String name = "hk" + System.currentTimeMillis() + ".png";
            ScreenshotUtil.saveScreenshot(this, finalBitmap, name);

            bitmap.recycle();
            finalBitmap.recycle();
            showToastMsg(ResourceUtil.getString("hk_save_img_tip") + name);
        } catch (Exception e) {
            HKLogger.e("saveScreenshot failed: " + e);
        }finally {
            HKLogger.i("requestRegister");
            // Cleared so that the finish after registration succeeds skips the transition.
            hasTransAnima = false;
            visitorViewModel.requestRegister();
        }
    }

    /**
     * Searches only the given container, which is needed for the inflated screenshot view that is
     * not attached to the activity.
     */
    private <T extends View> T findViewByName(@NonNull View container, @NonNull String viewName) {
        return container.findViewById(ResourceUtil.getComponentId(this, viewName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the child checks the box, and any other result, including back, unchecks
        // it.
        if (requestCode == ACC_REQUEST_CODE) {
            cbPrivacy.setChecked(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    protected void finishActivity() {
        // The result code reports the checkbox state to the launcher, using the same convention
        // this screen reads in onActivityResult.
        setResult(cbPrivacy.isChecked() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        if(hasTransAnima) {
            ActivityCompat.finishAfterTransition(this);
        }else {
            super.finishActivity();
        }
    }

    /**
     * Clearing the flag first makes finishActivity take the plain finish path.
     */
    protected void finisWithoutAnima() {
        hasTransAnima = false;
        finishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // finishActivity also runs here, so the result code reflects the checkbox on back.
        super.onBackPressed();

        finishActivity();
    }

    @Override
    protected boolean interceptKeyBackEvent() {
        // Without a transition launch this reports true; with one, the base class decides.
        if(!hasTransAnima) {
            return true;
        }
        return super.interceptKeyBackEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(textViewLinker != null) {
            // Releases the link spans bound to the privacy text and lets the phone view model
            // clean up with this activity.
            textViewLinker.clear();
        }
        if(phoneViewModel != null) {
            phoneViewModel.onCleared(this);
        }
    }

    @NonNull
    @Override
    protected String getLayoutName() {
        // Resolved by name through the base class, like the view ids.
        return "hkhy_act_phone_login";
    }
}
