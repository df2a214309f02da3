/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves):
 * nothing to set up. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    /** params like "appid=...,engine_mode=msc"; they are not checked. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
