/*
 * Converts dp to whole pixels, rounding: 10 dp at density 2.75 gives 28.
 */
package com.elvatix.library.util;

import android.content.Context;

public class AppUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
