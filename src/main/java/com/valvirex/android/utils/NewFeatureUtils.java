/*
 * Keeps, in private preferences, the version code whose new features were marked read, and
 * compares it with the installed version code from VersionUtil.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.utils.VersionUtil;

/**
 * Whether the user has yet to see what is new in this version: new until marked read, and new
 * again after an upgrade.
 */
public class NewFeatureUtils {

    private static final String PREFERENCES = "new_feature";
    private static final String KEY_READ_VERSION = "read_version_code";

    private final Context context;
    private final SharedPreferences preferences;

    public NewFeatureUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean hasNewFeature() {
        // A missing value reads as -1, so any version code of 0 or more counts as new; stored 41
        // with 42 installed gives true until updateNewfeature2Read stores 42.
        return preferences.getInt(KEY_READ_VERSION, -1) < VersionUtil.getVersionCode(context);
    }

    public void updateNewfeature2Read() {
        // apply changes the in-memory value at once and writes the file in the background.
        preferences.edit().putInt(KEY_READ_VERSION, VersionUtil.getVersionCode(context)).apply();
    }
}
