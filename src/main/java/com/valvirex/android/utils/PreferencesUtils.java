/*
 * Static helpers that put and get one string in the app's default SharedPreferences.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default preferences.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static void putString(Context context, String key, String value) {
        // apply changes the in-memory value at once and saves in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
