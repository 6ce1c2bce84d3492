/*
 * Reads the user's enterprise state from the "enterprise" file, where every value is stored per
 * user under key(name, userId). Its package-visible constants are the key names that
 * EnterprisePreferences and EnterpriseStatusPreferences write with, so changing one here moves
 * where all three classes read and write. The admin and apply-to-join flags are stored as strings
 * by the status writer and parsed here. The other values are native booleans, strings and longs.
 */
package com.valvirex.android.preferences;

/**
 * The user's enterprise as the screens read it. EnterprisePreferences and
 * EnterpriseStatusPreferences write into the same file under the same keys: the contact download
 * stores the enterprise name, admin name and flags from its headers, and these getters read them.
 */
public class EnterprisePreferences2 extends BasePreferences {

    /**
     * Other classes that open this name share its values, because Android hands out one
     * SharedPreferences object per file name within a process.
     */
    static final String FILE_NAME = "enterprise";
    static final String ENTERPRISE_ID = "enterpriseId";
    static final String USER_IN_ENTERPRISE = "userInEnterprise";
    static final String ENTERPRISE_NAME = "enterpriseName";
    static final String ADMIN_NAME = "adminName";
    static final String IS_ADMIN = "isAdmin";
    static final String APPLY_TO_JOIN = "applyToJoin";

    private static EnterprisePreferences2 instance;

    private EnterprisePreferences2() {
        super(FILE_NAME);
    }

    public static synchronized EnterprisePreferences2 getInstance() {
        if (instance == null) {
            instance = new EnterprisePreferences2();
        }
        return instance;
    }

    public String getEnterpriseId(long userId) {
        // Null when no id is stored for that user.
        return preferences.getString(key(ENTERPRISE_ID, userId), null);
    }

    public void setEnterpriseId(long userId, String enterpriseId) {
        put(key(ENTERPRISE_ID, userId), enterpriseId);
    }

    public boolean isUserInEnterprise(long userId) {
        return preferences.getBoolean(key(USER_IN_ENTERPRISE, userId), false);
    }

    public void setUserInEnterprise(long userId, boolean inEnterprise) {
        put(key(USER_IN_ENTERPRISE, userId), inEnterprise);
    }

    public boolean isEnterpriseCreated(long userId) {
        // Reads "hasEnterprise", the key that setHasEnterprise writes, not a key named after this
        // method.
        return preferences.getBoolean(key("hasEnterprise", userId), false);
    }

    public void setHasEnterprise(long userId, boolean hasEnterprise) {
        put(key("hasEnterprise", userId), hasEnterprise);
    }

    public String getEnterpriseName(long userId) {
        return preferences.getString(key(ENTERPRISE_NAME, userId), null);
    }

    public String getCreatorName(long userId) {
        // Reads the admin name, which EnterpriseStatusPreferences.setAdminName writes.
        return preferences.getString(key(ADMIN_NAME, userId), null);
    }

    public boolean isAdmin(long userId) {
        // The stored value is a string. Boolean.parseBoolean gives true only for "true", ignoring
        // case, so null, a missing key or "1" all give false.
        return Boolean.parseBoolean(preferences.getString(key(IS_ADMIN, userId), null));
    }

    public boolean isAdminCheckEnabled(long userId) {
        // Parses the apply-to-join string the same way as isAdmin, e.g. "TRUE" gives true and
        // "yes" gives false.
        return Boolean.parseBoolean(preferences.getString(key(APPLY_TO_JOIN, userId), null));
    }

    public boolean hasVisitedContacts(long userId) {
        return preferences.getBoolean(key("visitedContacts", userId), false);
    }

    public void setVisitedContacts(long userId, boolean visited) {
        put(key("visitedContacts", userId), visited);
    }

    /**
     * Start of the 12-hour window in which name suggestions are counted; 0 when none is open.
     */
    public long getMatchStartTime(long userId) {
        // 0 when no start time is stored for that user.
        return preferences.getLong(key("matchStartTime", userId), 0L);
    }

    public void setMatchStartTime(long userId, long time) {
        put(key("matchStartTime", userId), time);
    }

    public boolean isMatchLimited(long userId) {
        return preferences.getBoolean(key("matchLimited", userId), false);
    }

    public void setMatchLimited(long userId, boolean limited) {
        put(key("matchLimited", userId), limited);
    }
}
