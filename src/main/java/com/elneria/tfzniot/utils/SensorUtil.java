package com.elneria.tfzniot.utils;

/**
 * Gas sensor readings. A sensor slot holds 8 hex chars (4 bytes); like the other single-value sensors
 * the reading is the first two bytes, big-endian, and like temperature/humidity it is in tenths.
 */
public class SensorUtil {

    /** "007b0000" gives "12.3" (ppm); "?" when the slot holds no reading. */
    public static String calcH2S(String hex) {
        return tenths(hex);
    }

    /** Same encoding as calcH2S. */
    public static String calcNH3(String hex) {
        return tenths(hex);
    }

    private static String tenths(String hex) {
        if (hex == null || hex.length() < 4) {
            return "?";
        }
        try {
            return String.valueOf(Integer.parseInt(hex.substring(0, 4), 16) / 10.0);
        } catch (NumberFormatException e) {
            return "?";
        }
    }
}
