/*
 * Holds a device's shared album: the device id, its display name and how many recordings it holds,
 * all set by the constructor and only read afterwards.
 */
package com.valvirex.android.rest.model;

/**
 * An album shared by a device: the device and how many recordings it holds.
 */
public class FamilyAlbum {

    private long deviceId;

    private String displayName;

    private int recordCount;

    public FamilyAlbum(long deviceId, String displayName, int recordCount) {
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.recordCount = recordCount;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
