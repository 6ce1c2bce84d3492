/*
 * Supplies the client details for the login request. Device name, model and OS version come live
 * from Build, the app version comes from the package manager, and a per-installation id comes from
 * the "client_info" file. The same file also holds the login and device values written at start
 * through the setters. The Context is kept so the package manager can be asked about this app's
 * own package.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * What the client tells the server about itself when it logs in, and what it noted about the
 * device and the login at start.
 */
public class ClientInfoPrefs extends BasePreferences {

    private final Context context;

    public ClientInfoPrefs(Context context) {
        super(context, "client_info");
        this.context = context;
    }

    public String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Same value as getDeviceModel, read from Build.MODEL on each call.
     */
    public String getClientModel() {
        return getDeviceModel();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the same release string as getSystemVersion.
     */
    public String getOsVersion() {
        return getSystemVersion();
    }

    public String getClientOs() {
        return "Android";
    }

    /**
     * Lower-case, unlike the value from getClientOs.
     */
    public String getClientType() {
        return "android";
    }

    public String getClientVersion() {
        try {
            // The versionName of this app's own package, with no extra flags requested.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package cannot be found; callers then get null.
            return null;
        }
    }

    /**
     * Made once on first use and kept, so the server sees one id for this installation.
     */
    public String getClientId() {
        String clientId = preferences.getString("clientId", null);
        // The first call stores a random UUID; later calls return that stored id until the key is
        // removed or the file is cleared.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            put("clientId", clientId);
        }
        return clientId;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void setNewRegistered(boolean newRegistered) {
        put("newRegistered", newRegistered);
    }

    public void setFirstLogin(boolean firstLogin) {
        put("firstLogin", firstLogin);
    }

    public void setAutoLogin(boolean autoLogin) {
        put("autoLogin", autoLogin);
    }

    public void setGuideShown(boolean guideShown) {
        put("guideShown", guideShown);
    }

    public void setMaxMemory(int maxMemory) {
        put("maxMemory", maxMemory);
    }

    public void setCoreNum(int coreNum) {
        put("coreNum", coreNum);
    }

    public void setCpuInfo(String cpuInfo) {
        put("cpuInfo", cpuInfo);
    }
}
