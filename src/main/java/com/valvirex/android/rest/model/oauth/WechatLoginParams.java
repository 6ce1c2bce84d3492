/*
 * Carries a WeChat login code with the client's device details, all fixed by the constructor. With
 * no getters, it is read only by serialization, and it crosses processes whole: writeToParcel
 * writes the object and CREATOR reads back a new copy.
 */
package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A WeChat login: the code WeChat gave and the client that asks.
 */
public class WechatLoginParams implements Parcelable, Serializable {

    /**
     * Changing it makes readSerializable reject data written with the old value.
     */
    private static final long serialVersionUID = -8705630684119974691L;

    private String code;

    private String deviceSn;

    private String hardwareSn;

    private int deviceType;

    private String pushToken;

    private String osVersion;

    private String model;

    private String deviceName;

    private String location;

    private String appVersion;

    private String channel;

    private String packageName;

    private String extend;

    /**
     * Takes thirteen values by position. osVersion precedes model here, the reverse of
     * WechatBindPhoneParams, so copying a call between the two can swap them without any error.
     */
    public WechatLoginParams(String code, String deviceSn, String hardwareSn, int deviceType,
            String pushToken, String osVersion, String model, String deviceName, String location,
            String appVersion, String channel, String packageName, String extend) {
        this.code = code;
        this.deviceSn = deviceSn;
        this.hardwareSn = hardwareSn;
        this.deviceType = deviceType;
        this.pushToken = pushToken;
        this.osVersion = osVersion;
        this.model = model;
        this.deviceName = deviceName;
        this.location = location;
        this.appVersion = appVersion;
        this.channel = channel;
        this.packageName = packageName;
        // extend is stored unchanged, and nothing here reads it.
        this.extend = extend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<WechatLoginParams> CREATOR = new Creator<WechatLoginParams>() {
        @Override
        public WechatLoginParams createFromParcel(Parcel in) {
            return (WechatLoginParams) in.readSerializable();
        }

        @Override
        public WechatLoginParams[] newArray(int size) {
            return new WechatLoginParams[size];
        }
    };
}
