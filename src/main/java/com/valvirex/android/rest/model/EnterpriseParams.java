/*
 * Builds an enterprise-creation request through setters only: name, admin profile id and name,
 * phone, source and a name-registered flag. Nothing here reads the fields back, so they leave the
 * class only through serialization: as JSON, or written into a Parcel as one serialized value.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * The request to create an enterprise, handed to the service and sent as JSON.
 */
public class EnterpriseParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 6218284610807087293L;

    private String name;

    /**
     * 0 until setAdminUserProfileId is called.
     */
    private long adminUserProfileId;

    private String adminName;

    private String phone;

    private String source;

    private boolean nameRegistered;

    public void setName(String name) {
        this.name = name;
    }

    public void setAdminUserProfileId(long adminUserProfileId) {
        this.adminUserProfileId = adminUserProfileId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNameRegistered(boolean nameRegistered) {
        this.nameRegistered = nameRegistered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads this single value back with readSerializable and casts it, so
        // both sides need this class with the same serialVersionUID.
        dest.writeSerializable(this);
    }

    public static final Creator<EnterpriseParams> CREATOR = new Creator<EnterpriseParams>() {
        @Override
        public EnterpriseParams createFromParcel(Parcel in) {
            return (EnterpriseParams) in.readSerializable();
        }

        @Override
        public EnterpriseParams[] newArray(int size) {
            return new EnterpriseParams[size];
        }
    };
}
