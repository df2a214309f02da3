/*
 * Converts dp to pixels, rounding to the nearest: 3 dp at density 1.5 gives 4.5 + 0.5, truncated
 * to 5.
 */
package com.elneria.tfzniot.utils;

import android.content.Context;

/** Converts density-independent pixels to pixels. */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
