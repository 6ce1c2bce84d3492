/*
 * Read-only holder for the version check reply: fields are private, with getters only and no
 * constructor arguments, so they can only be filled by reflection, as a JSON converter does, and
 * keep 0 or null for anything the reply omits.
 */
package com.jalrovik.app.module.update;

/**
 * The server's answer to the version check: the newest version, the oldest still supported, and
 * where the APK is with its MD5.
 */
public class NetVersionResponse {

    private int versionCode;

    private int minSupportVersion;

    private int devRevision;

    private String appUrl;

    private String md5;

    private String releaseNote;

    public int getVersionCode() {
        return versionCode;
    }

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public int getDevRevision() {
        return devRevision;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a missing string prints as 'null' inside the quotes.
        return "NetVersionResponse{" +
                "versionCode=" + versionCode +
                ", minSupportVersion=" + minSupportVersion +
                ", devRevision=" + devRevision +
                ", appUrl='" + appUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", releaseNote='" + releaseNote + '\'' +
                '}';
    }
}
