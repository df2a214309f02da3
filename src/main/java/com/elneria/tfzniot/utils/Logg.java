/*
 * Every message goes through android.util.Log, and String.valueOf turns a null message into the
 * text "null".
 */
package com.elneria.tfzniot.utils;

import android.util.Log;

/** Thin wrapper over android.util.Log; the tag-less forms log under the app's tag. */
public class Logg {
    private static final String TAG = "tfzniot";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Unlike the other overloads, the first argument is the message, not a tag: ("ok=", true) logs
     * "ok=true" under the app tag.
     */
    public static void e(String msg, boolean value) {
        Log.e(TAG, msg + value);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
