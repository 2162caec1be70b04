/*
 * Reads and writes the SDK's preferences through SpHelper, initialising it with the app context
 * before each call; getBoolean is the exception, reading the "ssoconfigs" store directly with a
 * key from KeyEncoder.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import cn.m4399.operate.support.AppConfig;

/**
 * The SDK's preferences: the store of {@link SpHelper}, keys encoded the same way.
 */
public class Prefs {
    protected Prefs() {
    }

    private static void ready() {
        SpHelper.init(AppConfig.getContext());
    }

    public static String getString(String key, String defValue) {
        ready();
        return SpHelper.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        ready();
        return SpHelper.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return AppConfig.getContext().getSharedPreferences("ssoconfigs", Context.MODE_PRIVATE)
                .getBoolean(KeyEncoder.encode(key), defValue);
    }

    /**
     * Stores a String, Integer, Long or Boolean.
     */
    public static void put(String key, Object value) {
        ready();
        // A one-entry map lets a single value go through SpHelper's bulk write.
        Map<String, Object> one = Collections.singletonMap(key, value);
        SpHelper.putAll(one);
    }

    public static void putBoolean(String key, boolean value) {
        // The boolean is boxed into a Boolean, one of the types put stores.
        put(key, value);
    }
}
