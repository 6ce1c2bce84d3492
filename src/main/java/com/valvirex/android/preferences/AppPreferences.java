/*
 * Lazily created singleton on top of the preferences that BasePreferences provides. It reads two
 * stored strings, each of which is null when it was never stored.
 */
package com.valvirex.android.preferences;

/**
 * The brand's logo and the custom login configuration that the web pages are given.
 */
public class AppPreferences extends BasePreferences {

    private static AppPreferences instance;

    private AppPreferences() {
        super("app");
    }

    /**
     * Synchronized, so two threads that call it first at the same moment still share one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public String getBrandLogoUrl() {
        return preferences.getString("brandLogoUrl", null);
    }

    public Object getLoginInfo() {
        return preferences.getString("loginInfo", null);
    }
}
