/*
 * Carries a third-party login, made of the platform name and the code, fixed at construction. It
 * crosses processes whole by Java serialization: writeToParcel writes the object and CREATOR reads
 * back a new copy.
 */
package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A login through another platform: the platform's name and the code it gave.
 */
public class OauthLoginParams implements Parcelable, Serializable {

    /**
     * Changing it makes readSerializable reject data written with the old value.
     */
    private static final long serialVersionUID = -8291057930942341325L;

    private String thirdPlatform;

    private String code;

    public OauthLoginParams(String thirdPlatform, String code) {
        this.thirdPlatform = thirdPlatform;
        this.code = code;
    }

    /**
     * Only the platform name has a getter, so code is read only by serialization.
     */
    public String getThirdPlatform() {
        return thirdPlatform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<OauthLoginParams> CREATOR = new Creator<OauthLoginParams>() {
        @Override
        public OauthLoginParams createFromParcel(Parcel in) {
            return (OauthLoginParams) in.readSerializable();
        }

        @Override
        public OauthLoginParams[] newArray(int size) {
            return new OauthLoginParams[size];
        }
    };
}
