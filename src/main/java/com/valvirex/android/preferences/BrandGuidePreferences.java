/*
 * Stores upgrade-check state in the "brand_guide" file: the last alert time, the newest version
 * code and dev revision, the download link, and flags. hasNewVersion and setHasNewVersion are
 * other names for the "forceAlert" flag. Each instance is built from a given Context rather than
 * kept as a single shared instance.
 */
package com.valvirex.android.preferences;

import android.content.Context;

/**
 * The app upgrade state. The upgrade check raises the alert flag when it finds a new version, and
 * the settings screen reads that flag as "has new version" and clears it.
 */
public class BrandGuidePreferences extends BasePreferences {

    public BrandGuidePreferences(Context context) {
        super(context, "brand_guide");
    }

    public long getLastAlertTime() {
        // 0 when no alert time has been recorded.
        return preferences.getLong("lastAlertTime", 0L);
    }

    public void setLastAlertTime(long time) {
        put("lastAlertTime", time);
    }

    /**
     * A new version is downloaded by itself only over Wi-Fi; nothing turns this off.
     */
    public boolean isAutoDownloadEnabled() {
        // True by default: a missing key counts as enabled.
        return preferences.getBoolean("autoDownload", true);
    }

    public int getVersionCode() {
        return preferences.getInt("versionCode", 0);
    }

    public void setVersionCode(int versionCode) {
        put("versionCode", versionCode);
    }

    public int getDevRevision() {
        return preferences.getInt("devRevision", 0);
    }

    public void setDevRevision(int devRevision) {
        put("devRevision", devRevision);
    }

    public void setAppUrl(String appUrl) {
        put("appUrl", appUrl);
    }

    public void setServiceChecking(boolean checking) {
        put("serviceChecking", checking);
    }

    public void setForceAlert(boolean forceAlert) {
        put("forceAlert", forceAlert);
    }

    public boolean hasNewVersion() {
        // Reads the key that setForceAlert writes, so setForceAlert(true) makes this return true.
        return preferences.getBoolean("forceAlert", false);
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        setForceAlert(hasNewVersion);
    }
}
