/*
 * Builds a dialog without a system title from the layout named "hkhy_dialog_notice", with the
 * layout and its views looked up by name through ResourceUtil at run time. The Builder collects
 * texts, listeners and flags, and builder() passes them to the private constructor. The
 * constructor binds each text to its view and hides any view whose text is empty. Both buttons
 * share one click wrapper, so a listener never has to close the dialog itself.
 */
package com.hk.zenvenix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hk.zenvenix.common.utils.ResourceUtil;

/**
 * A notice with a title, a message and one or two buttons; a button runs its listener, then
 * closes the notice.
 */
public class NoticeDialog extends Dialog {

    private NoticeDialog(final Builder builder) {
        super(builder.activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(builder.activity, "hkhy_dialog_notice"));
        setCancelable(builder.cancelable);
        bindText("hk_tv_notice_title", builder.title);
        bindText("hk_tv_notice_message", builder.message);
        bindButton("hk_btn_notice_positive", builder.positiveText, builder.positiveListener);
        // With singleBtn the negative text becomes null, so bindText hides that button even after
        // setNegativeButton was called.
        bindButton("hk_btn_notice_negative", builder.singleBtn ? null : builder.negativeText,
                builder.negativeListener);
    }

    /**
     * An empty text hides the view.
     */
    private TextView bindText(String viewName, String text) {
        TextView view = findViewById(ResourceUtil.getComponentId(getContext(), viewName));
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so an unset title, message or label leaves
        // its view GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The button runs its listener (if any), then closes the notice.
     */
    private void bindButton(String viewName, String text, final View.OnClickListener listener) {
        bindText(viewName, text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss comes after the listener, so the listener still runs while the notice is
                // showing.
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        /**
         * Defaults to true, so the back key closes the notice unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        private boolean singleBtn;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Only the positive button shows.
         */
        public Builder isSingleBtn(boolean singleBtn) {
            this.singleBtn = singleBtn;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings; the caller still has to show()
         * it.
         */
        public NoticeDialog builder() {
            return new NoticeDialog(this);
        }
    }
}
