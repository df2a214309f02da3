package com.elneria.tfzniot.utils.linxin;

import android.content.res.Resources;

/** Unit helpers. */
public class U {
    /** dp to whole pixels at the screen density. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
