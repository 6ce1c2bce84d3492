/*
 * A read-only participant record with no setters and no constructor arguments. Its fields are
 * filled only by deserialization, and other code reads them through getters.
 */
package com.valvirex.shared.call;

import java.io.Serializable;

/**
 * One participant of the meeting roster the engine reports.
 */
public class RosterElement implements Serializable {

    private static final long serialVersionUID = -5283912270398811453L;

    private int participantId;

    private String deviceId;

    /**
     * A DeviceType name, e.g. "SOFT" or "SHTL".
     */
    private String deviceType;

    /**
     * Whether the local side has asked for this participant's video.
     */
    private boolean isRequested;

    public int getParticipantId() {
        return participantId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Plain text, not turned into a DeviceType here; compare it with DeviceType.isGroup or with a
     * constant's name.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public boolean isIsRequested() {
        return isRequested;
    }

    /**
     * The fields that tell participants apart, for the log.
     */
    public String printKeywords() {
        // For example: participantId=5, deviceId=abc, deviceType=SOFT, isRequested=false.
        return "participantId=" + participantId + ", deviceId=" + deviceId + ", deviceType="
                + deviceType + ", isRequested=" + isRequested;
    }

    @Override
    public String toString() {
        return "RosterElement{" + printKeywords() + "}";
    }
}
