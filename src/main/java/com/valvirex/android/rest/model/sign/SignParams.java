/*
 * Carries one vote answer, fixed at construction: the questionnaire, user, device and answer, plus
 * the url to send it to. It crosses processes whole by Java serialization: writeToParcel writes
 * the object and CREATOR reads back a new copy.
 */
package com.valvirex.android.rest.model.sign;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A sign-in to a meeting vote, sent as JSON to the url it names.
 */
public class SignParams implements Parcelable, Serializable {

    private static final long serialVersionUID = -4336547648481103868L;

    private String questionnaireId;

    private String userId;

    private int deviceType;

    private String deviceSn;

    private int answerIndex;

    private String answer;

    private String url;

    /**
     * Takes seven values by position. Both answerIndex and answer are stored, and nothing here
     * checks that they agree.
     */
    public SignParams(String questionnaireId, String userId, int deviceType, String deviceSn,
            int answerIndex, String answer, String url) {
        this.questionnaireId = questionnaireId;
        this.userId = userId;
        this.deviceType = deviceType;
        this.deviceSn = deviceSn;
        this.answerIndex = answerIndex;
        this.answer = answer;
        this.url = url;
    }

    /**
     * The only getter, so url is the one value read directly. The rest are read by serialization.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<SignParams> CREATOR = new Creator<SignParams>() {
        @Override
        public SignParams createFromParcel(Parcel in) {
            return (SignParams) in.readSerializable();
        }

        @Override
        public SignParams[] newArray(int size) {
            return new SignParams[size];
        }
    };
}
