/*
 * Reads and writes values in the private SharedPreferences file named quan, through the xUtils
 * application context.
 */
package com.gartafen.quan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * 本地存储 (SharedPreferences)
 */
public class SPUtil {

    /**
     * Looked up on every call, which stays cheap because Android caches the instance for each file
     * name.
     */
    private static SharedPreferences sp() {
        return x.app().getSharedPreferences("quan", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the getters at
        // once.
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
