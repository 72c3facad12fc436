package com.quatazo.sdk.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatazo.sdk.usercenter.UserCenterView;

/**
 * The float panel's content: the user center.
 */
@SuppressLint("ViewConstructor")
public class FloatViewImpl extends FrameLayout {
    private final UserCenterView userCenterView;

    public FloatViewImpl(Context context, UserCenterView userCenterView) {
        super(context);
        this.userCenterView = userCenterView;
        addView(userCenterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Back goes back in the page when it can; false tells the panel to close.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return userCenterView.dispatchKeyEvent(event);
    }

    public boolean isUCPage() {
        return userCenterView.isUCPage();
    }

    public void clear() {
        userCenterView.clear();
    }

    /**
     * Keeps the content clear of the display cutout.
     */
    public void onLiuHaiRectChange(Rect rect, int leftMigration, int height) {
        setPadding(leftMigration, 0, 0, height);
    }

    /**
     * The user-center page reports no input element rects, so the panel keeps using the tapped point.
     */
    public void setInputElementRectEvent(InputElementRectEvent inputElementRectEvent) {
    }

    public interface InputElementRectEvent {
        void onInputRectChange(Rect rect);
    }
}
