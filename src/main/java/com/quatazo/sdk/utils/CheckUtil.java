package com.quatazo.sdk.utils;

import android.text.TextUtils;

/**
 * Masks of identity data for display and storage.
 */
public class CheckUtil {

    /**
     * Keeps the first character of the name: "张三丰" -> "张**".
     */
    public static String idNameHidden(String name) {
        return mask(name, 1, 0);
    }

    /**
     * Keeps the first four and last four characters of the number.
     */
    public static String idNumHidden(String number) {
        return mask(number, 4, 4);
    }

    private static String mask(String text, int head, int tail) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() <= head + tail) {
            return text.replaceAll(".", "*");
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }
}
