/*
 * Stand-in for the Baidu location SDK (no registry serves it): a position in degrees; 0, 0
 * until a fix is known.
 */
package com.baidu.location;

public class BDLocation {
    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
