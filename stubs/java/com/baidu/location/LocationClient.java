/*
 * Stand-in for the Baidu location SDK's client (no registry serves it). It has no location
 * service of its own: start() hands its listeners the newest position that Android's
 * LocationManager already knows, if the app may read it; stop() ends that.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners hear at most one position, and they hear it synchronously inside start(), taken
     * from Android's last known fixes; the Baidu SDK instead delivers positions later, through its
     * own location service.
     */
    public void start() {
        started = true;
        Location newest = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException e) {
                    // no location permission: no position
                }
            }
        }
        if (newest != null) {
            BDLocation bdLocation = new BDLocation();
            bdLocation.setLongitude(newest.getLongitude());
            bdLocation.setLatitude(newest.getLatitude());
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
