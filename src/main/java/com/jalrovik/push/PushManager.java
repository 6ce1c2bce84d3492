/*
 * Eager singleton whose init only logs the device maker. pushToken has no setter in this class, so
 * getPushToken() returns null.
 */
package com.jalrovik.push;

import android.content.Context;
import android.log.L;
import android.os.Build;

/**
 * The app's side of the phone makers' push services. No maker's push SDK is part of this build,
 * so no push token is ever issued and getPushToken stays null; the app then sends none to the
 * server.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    private static final PushManager INSTANCE = new PushManager();

    private String pushToken;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        L.i(TAG, "init push, manufacturer: " + getManufacturer());
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
