package com.elneria.musiclogic.utils;

/** The music module's log calls, passed on to the app's Logg. */
public class Logg {
    public static void d(String tag, String msg) {
        com.elneria.tfzniot.utils.Logg.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.elneria.tfzniot.utils.Logg.e(tag, msg);
    }
}
