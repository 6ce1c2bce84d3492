/*
 * Two modes, parcelled by their position in the declaration.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the local side takes part in a call: sending and receiving, or only watching.
 * Parcelable, as it travels in Bundles.
 */
public enum CallMode implements Parcelable {
    CallMode_AudioVideo,
    CallMode_Observer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is what goes into the parcel: CallMode_AudioVideo writes 0 and
        // CallMode_Observer writes 1. Adding a constant anywhere but the end changes how a written
        // number reads back.
        dest.writeInt(ordinal());
    }

    public static final Creator<CallMode> CREATOR = new Creator<CallMode>() {
        @Override
        public CallMode createFromParcel(Parcel in) {
            // An int outside 0 to 1 throws ArrayIndexOutOfBoundsException instead of giving null.
            return values()[in.readInt()];
        }

        @Override
        public CallMode[] newArray(int size) {
            return new CallMode[size];
        }
    };
}
