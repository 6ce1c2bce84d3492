/*
 * Carries a phone binding for a WeChat user together with the client's device details, all fixed
 * by the constructor. It has no getters, and it crosses processes whole by Java serialization:
 * writeToParcel writes the object and CREATOR reads back a new copy.
 */
package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * Binds a phone number, checked by its SMS code, to a WeChat user not yet known.
 */
public class WechatBindPhoneParams implements Parcelable, Serializable {

    /**
     * Changing it makes readSerializable reject data written with the old value.
     */
    private static final long serialVersionUID = 1149475967729026172L;

    private String uuid;

    private String cellPhone;

    private String verificationCode;

    private String avatar;

    private String nickname;

    private String deviceSn;

    private String hardwareSn;

    private int deviceType;

    private String pushToken;

    private String model;

    private String osVersion;

    private String deviceName;

    private String location;

    private String appVersion;

    private String channel;

    private String packageName;

    /**
     * Takes sixteen values by position, fifteen of them strings, so swapped arguments still
     * compile. Here model comes before osVersion, while WechatLoginParams takes osVersion first.
     */
    public WechatBindPhoneParams(String uuid, String cellPhone, String verificationCode,
            String avatar, String nickname, String deviceSn, String hardwareSn, int deviceType,
            String pushToken, String model, String osVersion, String deviceName, String location,
            String appVersion, String channel, String packageName) {
        this.uuid = uuid;
        this.cellPhone = cellPhone;
        this.verificationCode = verificationCode;
        this.avatar = avatar;
        this.nickname = nickname;
        this.deviceSn = deviceSn;
        this.hardwareSn = hardwareSn;
        // deviceType is the only int. Every other field is a string and stays null if the caller
        // passes null.
        this.deviceType = deviceType;
        this.pushToken = pushToken;
        this.model = model;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
        this.location = location;
        this.appVersion = appVersion;
        this.channel = channel;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<WechatBindPhoneParams> CREATOR = new Creator<WechatBindPhoneParams>() {
        @Override
        public WechatBindPhoneParams createFromParcel(Parcel in) {
            return (WechatBindPhoneParams) in.readSerializable();
        }

        @Override
        public WechatBindPhoneParams[] newArray(int size) {
            return new WechatBindPhoneParams[size];
        }
    };
}
