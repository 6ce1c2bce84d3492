package com.valvirex.android.rest.model;

/**
 * An album shared by a device.
 */
public class FamilyAlbum {

    private long deviceId;

    public long getDeviceId() {
        return deviceId;
    }
}
