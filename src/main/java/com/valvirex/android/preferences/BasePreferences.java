package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

/**
 * One SharedPreferences file. Values that belong to a user are kept under "name_userId", so
 * several classes that name the same file and key read and write the same value.
 */
abstract class BasePreferences {

    private final Context context;

    private final String fileName;

    BasePreferences(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Without a context of its own, the file of the running application.
     */
    BasePreferences(String fileName) {
        this(null, fileName);
    }

    protected SharedPreferences preferences() {
        return (context != null ? context : MobileApplication.getContext()).getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    static String key(String name, long userId) {
        return name + "_" + userId;
    }

    /**
     * A null value removes the key, so the reader gets its default again.
     */
    void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
