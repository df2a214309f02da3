/*
 * String checks: emptiness, treating null as empty, and whether any char lies in the CJK ideograph
 * range 0x4E00–0x9FA5.
 */
package com.elneria.tfzniot.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Stops at the first match; null or no match gives false.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                return true;
            }
        }
        return false;
    }
}
