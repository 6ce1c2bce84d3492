/*
 * Writes per-user enterprise values into the "enterprise" file that EnterprisePreferences2 owns.
 * It uses that class's key constants, so the id and membership land where EnterprisePreferences2
 * reads them. It also keeps the per-user contact version, rule version, device id and upgrade red
 * point under its own key names. Every key goes through key(name, userId).
 */
package com.valvirex.android.preferences;

/**
 * The enterprise contact data: the stored contact version, the enterprise id and membership.
 * Kept in EnterprisePreferences2's file, whose getters read the id and membership.
 */
public class EnterprisePreferences extends BasePreferences {

    private static EnterprisePreferences instance;

    private EnterprisePreferences() {
        super(EnterprisePreferences2.FILE_NAME);
    }

    public static synchronized EnterprisePreferences getInstance() {
        if (instance == null) {
            instance = new EnterprisePreferences();
        }
        return instance;
    }

    public void setEnterpriseId(long userId, String enterpriseId) {
        // Same key as EnterprisePreferences2.setEnterpriseId, e.g. "enterpriseId_42" for user 42,
        // so each class's write replaces the other's.
        put(key(EnterprisePreferences2.ENTERPRISE_ID, userId), enterpriseId);
    }

    public void setInEnterprise(long userId, boolean inEnterprise) {
        put(key(EnterprisePreferences2.USER_IN_ENTERPRISE, userId), inEnterprise);
    }

    /**
     * 0 until a contact archive has been loaded.
     */
    public int getVersion(long userId) {
        return preferences.getInt(key("version", userId), 0);
    }

    public void setVersion(long userId, int version) {
        // getVersion returns 0 when nothing is stored, so storing 0 reads the same as never having
        // stored a version.
        put(key("version", userId), version);
    }

    public void setRuleVersion(long userId, int ruleVersion) {
        put(key("ruleVersion", userId), ruleVersion);
    }

    public void setDeviceId(long userId, String deviceId) {
        put(key("deviceId", userId), deviceId);
    }

    public boolean isUpgradeRedPoint(long userId) {
        // False until it is set for that user.
        return preferences.getBoolean(key("upgradeRedPoint", userId), false);
    }

    public void setUpgradeRedPoint(long userId, boolean show) {
        put(key("upgradeRedPoint", userId), show);
    }
}
