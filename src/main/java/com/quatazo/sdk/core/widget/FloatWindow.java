/*
 * Keeps one user-center float panel open over the game's activity: show builds a UserCenterView,
 * wraps it in a FloatView, and tracks the panel and its activity as shared state. The close
 * listener resets that state only for the panel that is still current, and an SSL error closes the
 * panel. The insets listener passes window insets and display cutout changes to the panel.
 * onActivityResult hands results to the user center through a one-shot LiveData event.
 */
package com.quatazo.sdk.core.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.event.OnActivityResultEvent;
import com.quatazo.sdk.core.event.LiveDataBus;
import com.quatazo.sdk.core.widget.flo.FloatView;
import com.quatazo.sdk.usercenter.UserCenterView;
import com.quatazo.sdk.usercenter.event.UCActivityResultEvent;

/**
 * The user center's float panel over the game's activity.
 */
public class FloatWindow {
    private static final FloatWindow INSTANCE = new FloatWindow();
    /**
     * Set together with floatView in show and cleared together when the current panel closes;
     * non-null exactly while a panel is tracked.
     */
    private Activity activity;
    private FloatView floatView;

    public static FloatWindow getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the user center (HKConfig "uc_url") on the game's activity; does nothing while it is open on a live
     * activity.
     */
    public void show(@NonNull Activity activity) {
        // A panel left on a destroyed activity does not block: a new one is built on the given
        // activity and replaces the tracked one.
        if (floatView != null && !this.activity.isDestroyed()) {
            return;
        }
        this.activity = activity;
        UserCenterView userCenterView = new UserCenterView(activity);
        userCenterView.setSslErrorCallback(new UserCenterView.SslErrorCallback() {
            @Override
            public void onSslError() {
                closeFloatView();
            }
        });
        userCenterView.loadUCPage(HKConfig.get().getString("uc_url"));
        final FloatView view = new FloatView(activity, new FloatViewImpl(activity, userCenterView),
                cutoutRect(ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView())), 0, 0);
        view.setOnCloseListener(new FloatView.OnCloseListener() {
            @Override
            public void onClose() {
                view.clear();
                // An older panel can close after a newer one replaced it; the check keeps that
                // from clearing the newer panel's state.
                if (floatView == view) {
                    floatView = null;
                    FloatWindow.this.activity = null;
                }
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                view.updateWindowInsets(insets);
                DisplayCutoutCompat cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // Only applied when the insets report a cutout; the left and bottom safe
                    // insets go with the first cutout rect.
                    view.onLiuHaiRectChange(cutoutRect(insets), cutout.getSafeInsetLeft(), cutout.getSafeInsetBottom());
                }
                return insets;
            }
        });
        floatView = view;
        view.show();
    }

    private static Rect cutoutRect(WindowInsetsCompat insets) {
        DisplayCutoutCompat cutout = insets == null ? null : insets.getDisplayCutout();
        // Only the first bounding rect is used; no cutout or no rects give an empty Rect.
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new Rect();
        }
        return cutout.getBoundingRects().get(0);
    }

    public void closeFloatView() {
        // Does nothing when no panel is tracked.
        if (floatView != null) {
            floatView.close();
        }
    }

    /**
     * The activity the panel is open on, or null.
     */
    public Activity getContext() {
        return activity;
    }

    /**
     * The game's activity calls this from its onActivityResult: the user center's file chooser waits for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MutableLiveData<OnActivityResultEvent> event = LiveDataBus.of(UCActivityResultEvent.class).getOnActivityResultEvent();
        // LiveData.setValue must run on the main thread, so this is expected to be called from the
        // activity's onActivityResult.
        event.setValue(new OnActivityResultEvent(requestCode, resultCode, data));
        // Not kept: an observer added later must not get this result.
        event.setValue(null);
    }
}
