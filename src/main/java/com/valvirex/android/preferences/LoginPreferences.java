/*
 * Opens the "login" preference file for a given Context and adds no values of its own.
 */
package com.valvirex.android.preferences;

import android.content.Context;

/**
 * The login screen's own preference file.
 */
public class LoginPreferences extends BasePreferences {

    public LoginPreferences(Context context) {
        super(context, "login");
    }
}
