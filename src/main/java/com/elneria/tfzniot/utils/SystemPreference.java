/*
 * Each call reopens the same private preferences file by name and reads or writes a single key.
 */
package com.elneria.tfzniot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: one SharedPreferences file; a missing int reads 0 and a missing string null. */
public class SystemPreference {
    private static final String NAME = "tfzniot_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // dropped, so a failed write goes unnoticed.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
