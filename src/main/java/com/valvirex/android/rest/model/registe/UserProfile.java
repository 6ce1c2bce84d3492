/*
 * Holds a registrant's display name and phone, set through setters and never read here. It crosses
 * processes whole by Java serialization: writeToParcel writes the object and CREATOR reads back a
 * new copy. It shares its simple name with the model package's UserProfile, so the import decides
 * which one a file gets.
 */
package com.valvirex.android.rest.model.registe;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * The user part of a registration, carried in RegisterParams.
 */
public class UserProfile implements Parcelable, Serializable {

    /**
     * Changing it makes readSerializable reject data written with the old value.
     */
    private static final long serialVersionUID = 1925687373907826091L;

    private String displayName;

    private String cellPhone;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return (UserProfile) in.readSerializable();
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
