/*
 * Keeps app-wide values and per-user grants in the "app2" preference file, using the put helper
 * and key scheme of BasePreferences, through one lazily made instance. The URL bean is stored as
 * JSON text, join links as plain strings keyed by the shared link itself, and the flags as
 * booleans. CmrPreference opens the same file and reads the cloud meeting number under the same
 * constant key.
 */
package com.valvirex.android.preferences;

import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.util.JsonUtils;

/**
 * App-wide values kept by name (the cloud meeting number, each shared link's join link), and per
 * user what the ticket answer granted.
 */
public class AppPreferences2 extends BasePreferences {

    /**
     * Package-visible so CmrPreference can open the same file; renaming it would split the two
     * classes' data.
     */
    static final String FILE_NAME = "app2";
    static final String CLOUD_MEETING_NUMBER = "cloudMeetingNumber";

    private static AppPreferences2 instance;

    private AppPreferences2() {
        super(FILE_NAME);
    }

    /**
     * Synchronized so that two threads calling it first at the same time still build a single
     * instance.
     */
    public static synchronized AppPreferences2 getInstance() {
        if (instance == null) {
            instance = new AppPreferences2();
        }
        return instance;
    }

    /**
     * The web pages the server names for the app; null until they are known.
     */
    public UrlBean getUrlBean() {
        return JsonUtils.fromJson(getString("urlBean"), UrlBean.class);
    }

    public void setUrlBean(UrlBean urlBean) {
        // Round-trips through JSON under "urlBean", so the bean's fields must survive JsonUtils
        // serialization in both directions.
        put("urlBean", JsonUtils.toJson(urlBean));
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * The join link stored under a shared https link, or null.
     */
    public String getSchemaUrl(String url) {
        // The shared link itself is the key, so the link text must match exactly the key that
        // putString stored it under.
        return getString(url);
    }

    public boolean isNeedRefresh() {
        return preferences.getBoolean("needRefresh", false);
    }

    public void setNeedRefresh(boolean needRefresh) {
        put("needRefresh", needRefresh);
    }

    public boolean hasGiftPermission(long userId) {
        // Per-user key, e.g. user 42 reads "giftPermission_42"; false for a user with no stored
        // grant.
        return preferences.getBoolean(key("giftPermission", userId), false);
    }

    public void setGiftPermission(long userId, boolean giftPermission) {
        put(key("giftPermission", userId), giftPermission);
    }
}
