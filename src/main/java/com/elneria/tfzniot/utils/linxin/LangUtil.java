package com.elneria.tfzniot.utils.linxin;

import java.util.Map;

/** Map lookups as text. */
public class LangUtil {
    /** The value under key as a String, or null when missing. */
    public static String getMapStrVal(Map<String, ?> map, String key) {
        Object v = map == null ? null : map.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /** As getMapStrVal, but "" instead of null. */
    public static String getMapNotNullStrVal(Map<String, ?> map, String key) {
        String v = getMapStrVal(map, key);
        return v == null ? "" : v;
    }
}
