/*
 * Carries login credentials and device details across processes. writeToParcel writes the seven
 * fields in a fixed order, and CREATOR rebuilds an object through the Parcel constructor, which
 * reads them back in that order.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login request, handed to the service over AIDL and sent to the server as JSON. The read
 * order in LoginParams(Parcel) matches writeToParcel.
 */
public class LoginParams implements Parcelable {

    private String account;

    private String password;

    private String deviceName;

    private String deviceModel;

    private String systemVersion;

    private String deviceSn;

    private int deviceType;

    public LoginParams(String account, String password, String deviceName, String deviceModel,
            String systemVersion, String deviceSn, int deviceType) {
        this.account = account;
        this.password = password;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.systemVersion = systemVersion;
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
    }

    /**
     * Java evaluates arguments left to right, so the reads run account, password, deviceName,
     * deviceModel, systemVersion, deviceSn, deviceType. A new field must go at the same place
     * here, in the main constructor and in writeToParcel, or every later value shifts.
     */
    protected LoginParams(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt());
    }

    public String getAccount() {
        return account;
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(deviceName);
        dest.writeString(deviceModel);
        dest.writeString(systemVersion);
        dest.writeString(deviceSn);
        dest.writeInt(deviceType);
    }

    /**
     * Parcel calls createFromParcel for each object and newArray to size arrays of this type.
     */
    public static final Creator<LoginParams> CREATOR = new Creator<LoginParams>() {
        @Override
        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        @Override
        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };
}
