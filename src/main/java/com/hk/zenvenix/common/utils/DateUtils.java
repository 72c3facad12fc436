package com.hk.zenvenix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the SDK's server writes them.
 */
public class DateUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" in GMT+8 to epoch milliseconds; 0 when it does not parse.
     */
    public static long data2timestamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
