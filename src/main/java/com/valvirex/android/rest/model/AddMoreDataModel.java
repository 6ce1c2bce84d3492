/*
 * Describes a contact chosen to be added to a running call: device type and id, dial number,
 * display name and picture. getRemoteUrl turns these into the remote URI built by RemoteUri. The
 * object crosses Parcel boundaries by writing itself as a single serialized value, which CREATOR
 * reads back and casts.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RemoteUri;

import java.io.Serializable;

/**
 * A contact picked to be added to a running call. Parcelable through Java serialization.
 */
public class AddMoreDataModel implements Parcelable, Serializable {

    /**
     * Must stay fixed: a serialized copy read back under a different value fails to deserialize.
     */
    private static final long serialVersionUID = -3320561127450337092L;

    /**
     * A DeviceType value.
     */
    private int deviceType;

    private long deviceId;

    /**
     * The number to dial; H323 and BRUCE devices are dialled by it rather than by their id.
     */
    private String dialNumber;

    private String displayName;

    private int originDeviceType;

    private String pictureUrl;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOriginDeviceType() {
        return originDeviceType;
    }

    public void setOriginDeviceType(int originDeviceType) {
        this.originDeviceType = originDeviceType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * The remote URI to add, "value@TYPE": the dial number, or the device id when there is none,
     * with the type named by deviceType.
     */
    public String getRemoteUrl() {
        // A null or empty dial number falls back to the id: dialNumber "" with deviceId 1024 gives
        // "1024".
        String value = dialNumber == null || dialNumber.isEmpty() ? String.valueOf(deviceId)
                : dialNumber;
        DeviceType type = null;
        // There is no break, so if several DeviceType values share the number, the last one wins;
        // with no match, type stays null and is passed on as null.
        for (DeviceType candidate : DeviceType.values()) {
            if (candidate.getValue() == deviceType) {
                type = candidate;
            }
        }
        return RemoteUri.generateUri(value, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in as one Serializable, so createFromParcel must read it back with
        // readSerializable and cast it.
        dest.writeSerializable(this);
    }

    public static final Creator<AddMoreDataModel> CREATOR = new Creator<AddMoreDataModel>() {
        @Override
        public AddMoreDataModel createFromParcel(Parcel in) {
            return (AddMoreDataModel) in.readSerializable();
        }

        @Override
        public AddMoreDataModel[] newArray(int size) {
            return new AddMoreDataModel[size];
        }
    };
}
