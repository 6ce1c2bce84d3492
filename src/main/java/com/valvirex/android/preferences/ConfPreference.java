/*
 * Reads the conference session limit from the "conference" file through one lazily created
 * instance.
 */
package com.valvirex.android.preferences;

/**
 * The conference limits that the call-end reasons name.
 */
public class ConfPreference extends BasePreferences {

    private static ConfPreference instance;

    private ConfPreference() {
        super("conference");
    }

    public static synchronized ConfPreference getInstance() {
        if (instance == null) {
            instance = new ConfPreference();
        }
        return instance;
    }

    public int getConfSessionLimit() {
        // 0 when no limit is stored; nothing in this class writes it.
        return preferences.getInt("confSessionLimit", 0);
    }
}
