package com.quatazo.sdk.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.hk.zenvenix.common.utils.ResourceUtil;

/**
 * Base of the SDK's screens: the layout named by getLayoutName on the HKTheme_Fullscreen theme,
 * then initViewModel, initView and initEvent. The loading view follows getViewModel()'s loading
 * state.
 */
public abstract class BaseActivity extends ComponentActivity {
    protected View ivClose;
    private View loadingView;

    @NonNull
    protected abstract String getLayoutName();

    protected abstract BaseViewModel getViewModel();

    protected abstract void initViewModel();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(ResourceUtil.getStyleId(this, "HKTheme_Fullscreen"));
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, getLayoutName()));
        initViewModel();
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.getLoadingState().observe(this, state -> {
                if (state.showLoading) {
                    showLoadingView();
                } else {
                    closeLoadingView();
                }
            });
        }
        initView();
        initEvent();
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    public <T extends View> T findViewByName(@NonNull String viewName) {
        return findViewById(ResourceUtil.getComponentId(this, viewName));
    }

    public String getStringByName(@NonNull String name) {
        return ResourceUtil.getString(name);
    }

    protected <T extends ViewModel> T getActivityViewModel(@NonNull Class<T> cls) {
        return new ViewModelProvider(this).get(cls);
    }

    public void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A progress bar over the content, which also keeps touches from the views below.
     */
    public void showLoadingView() {
        if (loadingView == null) {
            FrameLayout cover = new FrameLayout(this);
            cover.setClickable(true);
            cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((FrameLayout) findViewById(android.R.id.content)).addView(cover);
            loadingView = cover;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void closeLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the title bar: the title text, and the back and close buttons, which both call
     * finishActivity.
     */
    protected void initTitleEvent(String title, boolean showBack, boolean showClose) {
        TextView tvTitle = findViewByName("hk_tv_title");
        tvTitle.setText(title);
        View ivBack = findViewByName("hk_iv_back");
        ivBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(v -> finishActivity());
        ivClose = findViewByName("hk_iv_close");
        ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        ivClose.setOnClickListener(v -> finishActivity());
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * True when the back key should close the screen through finishActivity (which may hand a
     * result back) instead of the default back handling.
     */
    protected boolean interceptKeyBackEvent() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && interceptKeyBackEvent()) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
