/*
 * Converts dp to pixels and reads the screen orientation from a Context's resources.
 */
package com.hk.zenvenix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 casts to
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
