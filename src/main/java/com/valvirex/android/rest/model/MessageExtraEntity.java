/*
 * Holds an applicant's profile id and phone number, an enterprise id and an integer status, with
 * plain getters and setters and no database mapping. It becomes Parcelable by writing itself into
 * the Parcel as one Java-serialized value, which the CREATOR casts back.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MessageExtraEntity implements Parcelable, Serializable {

    /**
     * 申请用户的id
     */
    private long applyUserProfileId;
    /**
     * 企业id
     */
    private String enterpriseId;
    /**
     * Stored and returned as given; nothing in this class limits its range.
     */
    private int status;
    /**
     * 发送申请的的用户的电话号码
     */
    private String userPhone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // No serialVersionUID is declared, so the JVM computes one from the class shape, and any
        // field change stops older serialized copies from being read.
        out.writeSerializable(this);
    }

    public static final Creator<MessageExtraEntity> CREATOR = new Creator<MessageExtraEntity>() {
        @Override
        public MessageExtraEntity createFromParcel(Parcel in) {
            return (MessageExtraEntity) in.readSerializable();
        }

        @Override
        public MessageExtraEntity[] newArray(int size) {
            return new MessageExtraEntity[size];
        }
    };

    public long getApplyUserProfileId() {
        return applyUserProfileId;
    }

    public void setApplyUserProfileId(long applyUserProfileId) {
        this.applyUserProfileId = applyUserProfileId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
