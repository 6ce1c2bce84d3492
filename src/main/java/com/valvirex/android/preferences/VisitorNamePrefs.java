/*
 * Stores a guest's join name in the "visitor" file for a given Context.
 */
package com.valvirex.android.preferences;

import android.content.Context;

/**
 * The name a guest last joined a meeting with.
 */
public class VisitorNamePrefs extends BasePreferences {

    public VisitorNamePrefs(Context context) {
        super(context, "visitor");
    }

    public String getVisitorName() {
        // Null until a name has been saved; saving null removes it again.
        return preferences.getString("visitorName", null);
    }

    public void saveVisitorName(String name) {
        put("visitorName", name);
    }
}
