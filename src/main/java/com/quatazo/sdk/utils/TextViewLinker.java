/*
 * Wraps the first occurrence of the user-agreement name and of the privacy-policy name in a
 * TextView's text in clickable spans tagged with their config tags, and forwards taps to a
 * listener. bindPrivacyLink copies the text the view holds at that moment, so the text must be set
 * before it runs; clear drops both references.
 */
package com.quatazo.sdk.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.hk.zenvenix.common.view.HKClickableSpan;

/**
 * Turns the user agreement and privacy policy names in a privacy tip into links.
 */
public class TextViewLinker {
    private TextView textView;
    private HKClickableSpan.OnClickListener listener;

    public TextViewLinker(TextView textView, HKClickableSpan.OnClickListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    public void bindPrivacyLink() {
        SpannableString text = new SpannableString(textView.getText());
        link(text, ResourceUtil.getString("hk_user_agreement_name"), HKConfig.TAG_USER_AGREEMENT);
        link(text, ResourceUtil.getString("hk_privacy_name"), HKConfig.TAG_PRIVACY);
        textView.setText(text);
        // Without LinkMovementMethod the spans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString text, String name, String tag) {
        int start = text.toString().indexOf(name);
        // An empty name, or one that is not found in the text, leaves that part unlinked and the
        // other link is still applied.
        if (name.isEmpty() || start < 0) {
            return;
        }
        HKClickableSpan span = new HKClickableSpan(tag, (view, t) -> {
            if (listener != null) {
                listener.onClick(view, t);
            }
        });
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        text.setSpan(span, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Drops the view and the listener (the screen is going away); the links then do nothing.
     */
    public void clear() {
        textView = null;
        listener = null;
    }
}
