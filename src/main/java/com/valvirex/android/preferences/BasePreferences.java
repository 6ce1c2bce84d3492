/*
 * Gives each preference class one private SharedPreferences file and a typed write helper.
 * Subclasses name the file, read through the preferences field and write through put, which
 * applies each change asynchronously.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

/**
 * One SharedPreferences file. Values that belong to a user are kept under "name_userId", so
 * several classes that name the same file and key read and write the same value.
 */
abstract class BasePreferences {

    protected final SharedPreferences preferences;

    BasePreferences(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    BasePreferences(String fileName) {
        this(MobileApplication.getContext(), fileName);
    }

    /**
     * e.g. key("valid", 42) gives "valid_42".
     */
    static String key(String name, long userId) {
        return name + "_" + userId;
    }

    /**
     * A null value removes the key, so the reader gets its default again.
     */
    void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // The boxed type picks the editor method; anything that is not a Boolean, Integer or Long
        // must be a String or null, since it is cast to String.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, while a read through the same file sees the new
        // value in memory straight away.
        editor.apply();
    }
}
