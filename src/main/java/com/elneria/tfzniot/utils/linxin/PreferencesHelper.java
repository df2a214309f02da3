package com.elneria.tfzniot.utils.linxin;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

/** Keeps objects as JSON in a private SharedPreferences file; init(Context) must run first. */
public class PreferencesHelper {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("linxin_data", Context.MODE_PRIVATE);
    }

    public static void saveData(String key, Object value) {
        prefs.edit().putString(key, JSON.toJSONString(value)).apply();
    }

    /** The value stored under key read back as type, or null when there is none. */
    public static Object getData(String key, Type type) {
        String json = prefs.getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }
}
