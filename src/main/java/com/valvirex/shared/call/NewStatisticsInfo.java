/*
 * Holds an insertion-ordered map that callers fill through getValues. The map is the object's only
 * state and is parcelled with it through Java serialization.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The engine's media statistics of the running call, as named values in display order.
 * Parcelable through Java serialization.
 */
public class NewStatisticsInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 2993265473582409785L;

    /**
     * LinkedHashMap keeps entries in the order they were put, which gives the display order.
     * Putting an existing key again keeps its first position.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /**
     * Returns the live map, not a copy, so puts through it change this object.
     */
    public LinkedHashMap<String, String> getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NewStatisticsInfo> CREATOR = new Creator<NewStatisticsInfo>() {
        @Override
        public NewStatisticsInfo createFromParcel(Parcel in) {
            return (NewStatisticsInfo) in.readSerializable();
        }

        @Override
        public NewStatisticsInfo[] newArray(int size) {
            return new NewStatisticsInfo[size];
        }
    };

    @Override
    public String toString() {
        // The map's own format follows the name, for example NewStatisticsInfo{k1=v1, k2=v2}.
        return "NewStatisticsInfo" + values;
    }
}
