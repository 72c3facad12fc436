/*
 * Makes a run of text clickable, passing the clicked view and the span's tag to one listener, and
 * draws it in the link color without an underline.
 */
package com.hk.zenvenix.common.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A link in a text that reports its tag to the listener when clicked.
 */
public class HKClickableSpan extends ClickableSpan {
    /**
     * The tag lets one listener tell several links apart; it may be null.
     */
    private final Object tag;
    private final OnClickListener listener;

    public interface OnClickListener {
        void onClick(View view, @Nullable Object tag);
    }

    public HKClickableSpan(Object tag, OnClickListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The listener is called without a check, so it must not be null.
        listener.onClick(widget, tag);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        // ClickableSpan underlines by default; this turns that off while keeping the link color.
        ds.setUnderlineText(false);
    }
}
