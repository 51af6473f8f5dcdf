/*
 * All reads and writes go to one private SharedPreferences file named talrevik_sdk. The put
 * methods use commit, which writes synchronously, so the value is on disk when they return.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file.
 */
public class PreferencesUtil {
    private static final String PREFERENCES_NAME = "talrevik_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor. Changes made through it take effect only when the caller commits or
     * applies it.
     */
    public static SharedPreferences.Editor getRCPreferenceEdit(Context context) {
        return getPreferences(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getRCPreferenceEdit(context).putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getRCPreferenceEdit(context).putBoolean(key, value).commit();
    }
}
