/*
 * Carries a phone number and the email to bind to it. It has no getters and is passed between
 * components by writing itself into a Parcel as a single serialized value.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * The request to bind an email to the user's phone number.
 */
public class BindEmailParam implements Parcelable, Serializable {

    /**
     * Kept fixed so a serialized copy can still be read back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -6998947822254595287L;

    private String cellPhone;

    private String email;

    public BindEmailParam(String cellPhone, String email) {
        this.cellPhone = cellPhone;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads this single serialized value back and casts it.
        dest.writeSerializable(this);
    }

    public static final Creator<BindEmailParam> CREATOR = new Creator<BindEmailParam>() {
        @Override
        public BindEmailParam createFromParcel(Parcel in) {
            return (BindEmailParam) in.readSerializable();
        }

        @Override
        public BindEmailParam[] newArray(int size) {
            return new BindEmailParam[size];
        }
    };
}
