package com.quatazo.sdk.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Small bindings between input fields and the views that depend on them.
 */
public class ViewsUtil {

    /**
     * The clear button shows while the field has focus and text; pressing it empties the field.
     */
    public static void bindFocusVisibility(final EditText editText, final View clearView) {
        final Runnable update = () -> clearView.setVisibility(
                editText.hasFocus() && editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.setOnFocusChangeListener((v, hasFocus) -> update.run());
        editText.addTextChangedListener(new SimpleWatcher(update));
        clearView.setOnClickListener(v -> editText.setText(""));
        update.run();
    }

    /**
     * The button is enabled only while every field holds text.
     */
    public static void bindBtnEnable(final View button, final EditText... editTexts) {
        final Runnable update = () -> {
            boolean enable = true;
            for (EditText editText : editTexts) {
                enable &= !TextUtils.isEmpty(editText.getText());
            }
            button.setEnabled(enable);
        };
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(new SimpleWatcher(update));
        }
        update.run();
    }

    private static class SimpleWatcher implements TextWatcher {
        private final Runnable onChanged;

        SimpleWatcher(Runnable onChanged) {
            this.onChanged = onChanged;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onChanged.run();
        }
    }
}
