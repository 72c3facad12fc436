/*
 * Shows a content view inside a full-screen translucent panel window over an activity. The content
 * slides in from the start edge in landscape, or up from the bottom in portrait, and is sized as a
 * fraction of the display plus extra room derived from a rect that can be replaced later. A back
 * press the content doesn't consume, or a tap outside the content, runs a short slide-out that
 * removes the window and notifies the close listener. While the window is shown, keyboard changes
 * come from the activity's visible display frame: through a decor global layout listener below
 * Android R, or through updateWindowInsets from R on. The content is then shifted up just enough
 * to keep the tapped point or the input rect 50 px above the keyboard.
 */
package com.quatazo.sdk.core.widget.flo;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.core.widget.FloatViewImpl;

/**
 * The root fills the whole window, so its touch coordinates also cover the area outside the
 * content, which the outside-tap test in dispatchTouchEvent relies on.
 */
@SuppressLint("ViewConstructor")
public class FloatView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener, IFloatViewEvent,
        FloatViewImpl.InputElementRectEvent {
    private final FloatViewImpl floatView;
    private final View decorView;
    private OnCloseListener onCloseListener;
    /**
     * True while an open or close slide runs; close is ignored meanwhile, so a close during
     * opening is dropped and repeated close calls start only one slide.
     */
    private boolean isAnimaStart;
    /**
     * Tracks whether this view is added to the WindowManager, which makes show and hide no-ops
     * when repeated.
     */
    private boolean isAttachWindow;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Computed once in init; all later sizing, hit-testing and animation axes follow it.
     */
    private boolean isLandscape;
    private float widthRatio = 0.5f;
    private float heightRatio = 0.6f;

    /**
     * Window y of the content, recorded 50 ms after the open slide and after each keyboard shift;
     * it stays 0 until the first recording.
     */
    private int mFloatWinLocation;

    public FloatView(@NonNull Activity activity, FloatViewImpl floatViewImpl, @NonNull Rect rect, float widthRatio, float heightRatio) {
        super(activity);
        decorView = activity.getWindow().getDecorView();
        this.rect = rect;
        floatView = floatViewImpl;
        // A ratio of 0 keeps the default, e.g. passing 0 and 0.8 gives width ratio 0.5 and height
        // ratio 0.8.
        if (widthRatio != 0) {
            this.widthRatio = widthRatio;
        }
        if (heightRatio != 0) {
            this.heightRatio = heightRatio;
        }
        init(activity);
    }

    private void init(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowLayoutParams = new WindowManager.LayoutParams();
        // Lets the window extend outside the screen bounds.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //设置图片格式，效果为背景透明
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        //设置浮动窗口类型,在activity之上层
        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // With MATCH_PARENT in both directions the window covers the whole area, so taps outside
        // the content still reach this view.
        mWindowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        Resources resources = context.getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        int widthPixels = display.widthPixels;
        int heightPixels = display.heightPixels;
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Orientation comes from the resources metrics, while the sizes below use the default
        // display metrics read above.
        isLandscape = widthPixels > heightPixels;
        LayoutParams params;
        if (isLandscape) {
            // Example: display width 2400 at ratio 0.5 gives 1200; a rect with left 0 (< 1200)
            // adds its right edge, e.g. 80, so the content is 1280 wide at full height.
            int width = (int) (mDisplayMetrics.widthPixels * widthRatio);
            int defaultLiuHaiWidth = rect.left < width ? rect.right : 0;
            params = new LayoutParams(width + defaultLiuHaiWidth, MATCH_PARENT);
        } else {
            // Example: height 2400 at ratio 0.6 gives 1440; a rect starting above 1440 adds
            // nothing, while one from top 2300 to bottom 2400 adds 100, giving 1540 aligned to the
            // bottom.
            int height = (int) (mDisplayMetrics.heightPixels * heightRatio);
            int defaultLiuHaiHeight = rect.top < height ? 0 : rect.bottom - rect.top;
            params = new RelativeLayout.LayoutParams(MATCH_PARENT, height + defaultLiuHaiHeight);
            params.addRule(ALIGN_PARENT_BOTTOM);
        }
        floatView.setLayoutParams(params);
        addView(floatView);

        floatView.setInputElementRectEvent(this);
    }

    /**
     * Last rect used for sizing; onLiuHaiRectChange replaces it only when the edge that drives the
     * size has moved.
     */
    private Rect rect;
    /**
     * Zero-size rect at the last ACTION_DOWN in this view's coordinates, outside taps included;
     * null until the first tap.
     */
    private Rect clickRect;
    private Rect inputRect;
    private float clickHeight = -1;

    @Override
    public void onInputRectChange(Rect rect) {
        // Null reports are ignored, so the last reported input rect stays in use.
        if (rect == null) {
            return;
        }
        inputRect = rect;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back key downs are handled, and they are always consumed: either the content
        // handles them or the panel closes, so the press goes no further.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (!floatView.dispatchKeyEvent(event)) {
                    close();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected; moves and ups pass through unchanged.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.dispatchTouchEvent(ev);
        }

        if (floatView.getVisibility() != VISIBLE) {
            return super.dispatchTouchEvent(ev);
        }

        float y = ev.getY();
        float x = ev.getX();
        // Recorded before the outside test, so the keyboard shift can anchor to any tap.
        clickRect = new Rect((int) x, (int) y, (int) x, (int) y);

        boolean isClickBackground;
        // Landscape content sits at the start edge, so outside means x beyond its width; portrait
        // content is bottom-aligned, e.g. root 2400 and content 1440 make any y below 960 outside.
        if (isLandscape) {
            isClickBackground = x > floatView.getWidth();
        } else {
            isClickBackground = y < getHeight() - floatView.getHeight();
        }
        if (isClickBackground) {
            // With the keyboard up, the first outside tap only hides it and is still dispatched;
            // only a later outside tap closes.
            if (isKeyboardVisible()) {
                HKLogger.w("Keyboard is show");
                hideKeyboard();
                return super.dispatchTouchEvent(ev);
            }
            close();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLiuHaiRectChange(Rect rect, int leftMigration, int height) {
        // Only the edge that drives the size is compared, and the size is recomputed exactly as in
        // init; the content is notified with this.rect on every call, even when nothing changed.
        if (isLandscape) {
            if (rect.left != this.rect.left) {
                this.rect = rect;
                int contentWidth = (int) (mDisplayMetrics.widthPixels * widthRatio);

                int extraWidth = rect.left < contentWidth ? rect.right : 0;
                floatView.getLayoutParams().width = contentWidth + extraWidth;
                HKLogger.i("onLiuHaiRectChange new width " + floatView.getLayoutParams().width);
            }
        } else {
            if (rect.top != this.rect.top) {
                this.rect = rect;
                int contentHeight = (int) (mDisplayMetrics.heightPixels * heightRatio);
                int extraHeight = rect.top < contentHeight ? 0 : rect.bottom - rect.top;
                floatView.getLayoutParams().height = contentHeight + extraHeight;
                HKLogger.i("onLiuHaiRectChange new height " + floatView.getLayoutParams().height);
            }
        }
        floatView.onLiuHaiRectChange(this.rect, leftMigration, height);
        // Applies the mutated layout params.
        requestLayout();
    }

    private void updateWindowVisibleDisplayFrame(int bottom) {
        // 键盘弹出，会走这里
        if (bottom < mDisplayMetrics.heightPixels) {
            // Before any tap on the panel there is no point to keep above the keyboard.
            if (clickRect == null) {
                return;
            }
            // The anchor is the tap point, unless isUCPage is false and the reported input rect
            // contains the tap, in which case the input rect's bottom is used.
            if (floatView.isUCPage() || inputRect == null || !inputRect.contains(clickRect)) {
                bottom -= clickRect.bottom;
            } else {
                bottom -= inputRect.bottom;
            }
            float translationY = bottom;
            // Example: visible bottom 1500 and anchor bottom 1400 leave 100, which is at least 50,
            // so nothing moves.
            if (translationY >= CUT_OFF_POINT) {
                return;
            }
            // Example: visible bottom 1500 and anchor bottom 1480 leave 20, so the target is -30
            // and the content rises 30 px, leaving the anchor 50 px above the keyboard.
            translationY -= CUT_OFF_POINT;
            startKeyboardAnimator(floatView, translationY);
        } else {
            // 键盘隐藏，会走这里
            startKeyboardAnimator(floatView, 0);
        }
    }

    public void updateWindowInsets(WindowInsetsCompat insets) {
        if (insets == null) {
            return;
        }

        // From R on, the visible frame is read here; below R, the global layout listener added in
        // show does the same. The insets are only checked for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect screenVisibleRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(screenVisibleRect);
            updateWindowVisibleDisplayFrame(screenVisibleRect.bottom);
        }

    }

    public void close() {
        if (floatView != null) {
            if (!isAnimaStart) {
                isAnimaStart = true;
                startAnimator(false);
            }
        }
    }

    public boolean isShowing() {
        return isAttachWindow;
    }

    public void show() {
        if (isAttachWindow) {
            return;
        }
        // Marked as attached before addView, so a repeated show returns early.
        isAttachWindow = true;
        mWindowManager.addView(this, mWindowLayoutParams);
        // Blocks close until the opening slide ends.
        isAnimaStart = true;
        startAnimator(true);

        // From R on, updateWindowInsets replaces the listener.
        if (decorView == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }

        HKLogger.e("addOnGlobalLayoutListener");
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void hide() {
        if (!isAttachWindow) {
            return;
        }
        // The listener is detached before the view is removed, so onGlobalLayout stops reaching a
        // window that is gone.
        removeGlobalLayoutListener();
        mWindowManager.removeView(this);
        isAttachWindow = false;
    }

    @Override
    public void clear() {
        // The window is removed before the content is cleared.
        if (isShowing()) {
            hide();
        }
        floatView.clear();
    }

    private void hideKeyboard() {
        IBinder windowToken = getWindowToken();
        // Without a window token the view isn't attached, so there is no keyboard to hide.
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isKeyboardVisible() {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(decorView);
        // No root insets, e.g. when the decor isn't attached, counts as no keyboard.
        if (rootWindowInsets == null) {
            return false;
        }
        return rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
    }

    private boolean inClickInputElementRect() {
        if (inputRect == null || clickRect == null) {
            return false;
        }
        boolean intersect = Rect.intersects(clickRect, inputRect);
        HKLogger.i("intersect " + intersect);
        return intersect;
    }

    /**
     * Minimum gap in pixels kept between the keyboard shift's anchor and the visible frame bottom.
     */
    private static final float CUT_OFF_POINT = 50f;

    private void getLocationHeight() {
        // The read is delayed 50 ms so layout settles first; getLocationInWindow includes
        // translationY, so the value recorded after a keyboard shift matches the next comparison.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatView == null) {
                    mFloatWinLocation = 0;
                    return;
                }
                int[] floLocation = new int[2];
                floatView.getLocationInWindow(floLocation);
                mFloatWinLocation = floLocation[1];
            }
        }, 50);
    }

    /**
     * 键盘弹出或收起时平移视图
     */
    private void startKeyboardAnimator(final View view, float endValue) {
        if (view == null) {
            return;
        }
        float translationY = view.getTranslationY();
        // Already at the target, so no animation runs and the recorded location stays valid.
        if (translationY == endValue) {
            return;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // A mismatch skips the shift; the log treats it as the system having already moved the
        // content.
        if (mFloatWinLocation != location[1]) {
            HKLogger.e("startKeyboardAnimator fail: system has do ");
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(translationY, endValue);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-records the location so the next shift compares against the moved position.
                getLocationHeight();
            }
        });

        valueAnimator.start();
    }


    private void startAnimator(final boolean open) {
        // Slides by the full panel size: start margin in landscape, bottom margin in portrait,
        // from minus size to 0 on open and back on close. The size comes from the layout params,
        // which hold it before the first layout pass.
        int size = isLandscape ? floatView.getLayoutParams().width : floatView.getLayoutParams().height;
        size = -size;
        // Example: portrait height 1440 runs the bottom margin from -1440 to 0 over 300 ms on
        // open, and from 0 to -1440 over 100 ms on close.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(size, 0);
        if (!open) {
            valueAnimator = ValueAnimator.ofInt(0, size);
        }
        valueAnimator.setDuration(open ? 300 : 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) floatView.getLayoutParams();
                if (isLandscape) {
                    layoutParams.setMarginStart(value);
                } else {
                    layoutParams.setMargins(0, 0, 0, value);
                }
                // Re-setting the params each frame triggers a relayout, which moves the content.
                floatView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On close the window is removed before the listener is told; on open the settled
                // location is recorded. Either way, close is allowed again afterwards.
                if (!open) {
                    hide();
                    if (onCloseListener != null) {
                        onCloseListener.onClose();
                    }
                } else {
                    getLocationHeight();
                }
                isAnimaStart = false;
            }
        });
        valueAnimator.start();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onGlobalLayout() {
        // Layout callbacks that still arrive while hidden are ignored.
        if (!isShowing()) {
            return;
        }

        if (decorView == null) {
            HKLogger.e("decorView==null in onGlobalLayout");
            return;
        }

        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        HKLogger.i(r.toString());
        updateWindowVisibleDisplayFrame(r.bottom);
    }

    private void removeGlobalLayoutListener() {
        if (decorView == null) {
            HKLogger.e("decorView==null in removeGlobalLayoutListener");
            return;
        }
        // Mirrors the condition in show, so only a listener that was actually added is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        HKLogger.e("removeGlobalLayoutListener");
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
