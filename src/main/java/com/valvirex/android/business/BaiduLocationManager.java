/*
 * Holds one shared location client and the latest position it reported. start creates and
 * registers the client on its first call and starts it on every call. stop leaves both the client
 * and the last position in place, so a later start reuses them.
 */
package com.valvirex.android.business;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * Keeps the newest position the location client found between start and stop. getBdLocation
 * is never null: before any fix it is a location at 0, 0.
 */
public class BaiduLocationManager {

    private static final BaiduLocationManager INSTANCE = new BaiduLocationManager();

    private LocationClient locationClient;
    private BDLocation bdLocation = new BDLocation();

    public static BaiduLocationManager instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        if (locationClient == null) {
            // The application context keeps the client from holding on to whichever activity or
            // service first calls start.
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(location -> bdLocation = location);
        }
        locationClient.start();
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }
}
