/*
 * Wraps one NetworkType, parcels it as the type's ordinal and rebuilds a new NetworkState on the
 * way back.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of network the device is on, as the service reports it.
 */
public class NetworkState implements Parcelable {

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE
    }

    private final NetworkType type;

    public NetworkState(NetworkType type) {
        this.type = type;
    }

    public NetworkType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here, since ordinal() is called on it. WIFI goes out as 1, and
        // inserting a type before MOBILE would change what 2 reads back as.
        dest.writeInt(type.ordinal());
    }

    public static final Creator<NetworkState> CREATOR = new Creator<NetworkState>() {
        @Override
        public NetworkState createFromParcel(Parcel in) {
            return new NetworkState(NetworkType.values()[in.readInt()]);
        }

        @Override
        public NetworkState[] newArray(int size) {
            return new NetworkState[size];
        }
    };
}
