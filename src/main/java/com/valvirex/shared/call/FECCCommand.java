/*
 * Ties each camera command to its direction pad code and finds a command from a code. In a Parcel
 * a constant travels by ordinal, not by that code.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Far-end camera control commands, with the codes the direction pad reports: a long press turns
 * (207 left, 209 right, 211 up, 213 down), a tap steps (208, 210, 212, 214), a release stops
 * (206 horizontal, 205 vertical).
 */
public enum FECCCommand implements Parcelable {
    TILT_CAMERA_TURN_STOP(205),
    PAN_CAMERA_TURN_STOP(206),
    PAN_CAMERA_TURN_LEFT(207),
    PAN_CAMERA_STEP_LEFT(208),
    PAN_CAMERA_TURN_RIGHT(209),
    PAN_CAMERA_STEP_RIGHT(210),
    TILT_CAMERA_TURN_UP(211),
    TILT_CAMERA_STEP_UP(212),
    TILT_CAMERA_TURN_DOWN(213),
    TILT_CAMERA_STEP_DOWN(214);

    private final int value;

    FECCCommand(int value) {
        this.value = value;
    }

    /**
     * The direction pad code, for example 209 for PAN_CAMERA_TURN_RIGHT.
     */
    public int getValue() {
        return value;
    }

    /**
     * The command of a direction pad code, or null for a code that names none.
     */
    public static FECCCommand valueOf(int value) {
        for (FECCCommand command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, not the code: TILT_CAMERA_TURN_STOP goes out as 0, not 205.
        // Reordering the constants changes what a written value means.
        dest.writeInt(ordinal());
    }

    public static final Creator<FECCCommand> CREATOR = new Creator<FECCCommand>() {
        @Override
        public FECCCommand createFromParcel(Parcel in) {
            // Reads back by position: values()[0] is TILT_CAMERA_TURN_STOP, and an int outside 0
            // to 9 throws.
            return values()[in.readInt()];
        }

        @Override
        public FECCCommand[] newArray(int size) {
            return new FECCCommand[size];
        }
    };
}
