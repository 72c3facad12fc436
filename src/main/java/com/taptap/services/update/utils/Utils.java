/*
 * Builds session identifiers from the current date in the GMT+8 zone, followed by twelve random
 * alphanumeric characters.
 */
package com.taptap.services.update.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    public static String generateSessionId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateStr = sdf.format(new Date());
        // Yields 18 characters: six digits of year, month and day, then the random suffix.
        return dateStr + generateRandomString();
    }

    public static String generateRandomString() {
        int length = 12;
        char[] char_array = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder builder = new StringBuilder();
        int nLen = char_array.length;
        for (int i = 0; i < length; ++i) {
            // Math.random() stays below 1.0, so the index stays within 0 to 61.
            int index = (int) Math.floor(Math.random() * nLen);
            builder.append(char_array[index]);
        }
        return builder.toString();
    }
}
