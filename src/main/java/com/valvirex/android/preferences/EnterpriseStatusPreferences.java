/*
 * Writes per-user enterprise status into EnterprisePreferences2's "enterprise" file with that
 * class's key constants, so EnterprisePreferences2's getters read what these setters store. The
 * admin, verified and apply-to-join values are taken as strings and stored unchanged, while active
 * is stored as a boolean.
 */
package com.valvirex.android.preferences;

/**
 * The enterprise status that the contact download reads from its response headers. The header
 * values are kept as sent ("true"/"false" for the flags); EnterprisePreferences2 reads them.
 */
public class EnterpriseStatusPreferences extends BasePreferences {

    private static EnterpriseStatusPreferences instance;

    private EnterpriseStatusPreferences() {
        super(EnterprisePreferences2.FILE_NAME);
    }

    public static synchronized EnterpriseStatusPreferences getInstance() {
        if (instance == null) {
            instance = new EnterpriseStatusPreferences();
        }
        return instance;
    }

    public void setEnterpriseId(long userId, String enterpriseId) {
        // Same key as setEnterpriseId in the other two enterprise classes, so the last write wins.
        put(key(EnterprisePreferences2.ENTERPRISE_ID, userId), enterpriseId);
    }

    public void setEnterpriseName(long userId, String enterpriseName) {
        put(key(EnterprisePreferences2.ENTERPRISE_NAME, userId), enterpriseName);
    }

    public void setEnterpriseActive(long userId, boolean active) {
        // Stored as a boolean under a key of its own, which EnterprisePreferences2 does not read.
        put(key("enterpriseActive", userId), active);
    }

    public void setAdminName(long userId, String adminName) {
        put(key(EnterprisePreferences2.ADMIN_NAME, userId), adminName);
    }

    public void setIsAdmin(long userId, String isAdmin) {
        // Stored as a string; only a value that EnterprisePreferences2.isAdmin parses as "true",
        // ignoring case, counts as admin.
        put(key(EnterprisePreferences2.IS_ADMIN, userId), isAdmin);
    }

    public void setVerified(long userId, String verified) {
        put(key("verified", userId), verified);
    }

    public void setApplyToJoin(long userId, String applyToJoin) {
        put(key(EnterprisePreferences2.APPLY_TO_JOIN, userId), applyToJoin);
    }
}
