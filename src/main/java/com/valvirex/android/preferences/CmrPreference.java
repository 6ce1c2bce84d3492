/*
 * Reads and writes the cloud meeting room number in AppPreferences2's "app2" file under
 * AppPreferences2's key, so both classes see the same value; the room name has a key of its own.
 */
package com.valvirex.android.preferences;

import android.content.Context;

/**
 * The user's cloud meeting room. Its number is the one AppPreferences2 keeps as
 * "cloudMeetingNumber".
 */
public class CmrPreference extends BasePreferences {

    public CmrPreference(Context context) {
        super(context, AppPreferences2.FILE_NAME);
    }

    public void saveCmrNumber(String number) {
        put(AppPreferences2.CLOUD_MEETING_NUMBER, number);
    }

    public String getCmrValue() {
        return preferences.getString(AppPreferences2.CLOUD_MEETING_NUMBER, null);
    }

    public String getCmrName() {
        // Empty string, not null, when no name is stored.
        return preferences.getString("cmrName", "");
    }

    /**
     * The number as shown in a message; empty when none is stored.
     */
    public static String formatValue(String value) {
        // Turns null into "", so a caller that concatenates the result never gets the text "null".
        return value == null ? "" : value;
    }
}
