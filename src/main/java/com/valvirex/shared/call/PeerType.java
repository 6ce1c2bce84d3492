/*
 * A single constant, parcelled by ordinal like the other call enums.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who the other side of a call is; a peer-to-peer call is the only kind the app places.
 * Parcelable, as it travels in Bundles.
 */
public enum PeerType implements Parcelable {
    PeerType_Peer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes 0, the only ordinal.
        dest.writeInt(ordinal());
    }

    public static final Creator<PeerType> CREATOR = new Creator<PeerType>() {
        @Override
        public PeerType createFromParcel(Parcel in) {
            // Any int other than 0 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public PeerType[] newArray(int size) {
            return new PeerType[size];
        }
    };
}
