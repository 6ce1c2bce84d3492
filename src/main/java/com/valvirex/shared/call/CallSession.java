/*
 * An immutable holder of a call index, a mode and a layout list, set by the constructor and read
 * through getters. It parcels as one Serializable, so the layout list travels with it. The list
 * itself is returned as is and can still be changed by whoever holds it.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.SDKLayoutInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A call that is already running, as the service gives it to a call screen that opens later: its
 * index, mode and current layout. Parcelable through Java serialization.
 */
public class CallSession implements Parcelable, Serializable {

    private static final long serialVersionUID = -1468245201931502316L;

    private final int callIndex;

    private final CallMode callMode;

    /**
     * Every element must be an SDKLayoutInfo, which is Serializable, for writeToParcel to succeed.
     */
    private final ArrayList<SDKLayoutInfo> layoutInfos;

    public CallSession(int callIndex, CallMode callMode, ArrayList<SDKLayoutInfo> layoutInfos) {
        this.callIndex = callIndex;
        this.callMode = callMode;
        this.layoutInfos = layoutInfos;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public ArrayList<SDKLayoutInfo> getLayoutInfos() {
        return layoutInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the index, the mode and every SDKLayoutInfo in the list in one go;
        // createFromParcel gets copies of all of them.
        dest.writeSerializable(this);
    }

    public static final Creator<CallSession> CREATOR = new Creator<CallSession>() {
        @Override
        public CallSession createFromParcel(Parcel in) {
            return (CallSession) in.readSerializable();
        }

        @Override
        public CallSession[] newArray(int size) {
            return new CallSession[size];
        }
    };

    @Override
    public String toString() {
        // Prints each layout entry through SDKLayoutInfo.toString, so the line grows with the
        // number of cells.
        return "CallSession{callIndex=" + callIndex + ", callMode=" + callMode + ", layoutInfos="
                + layoutInfos + "}";
    }
}
