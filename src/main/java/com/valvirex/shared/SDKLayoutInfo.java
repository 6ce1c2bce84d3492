/*
 * A mutable bean, set and read through plain accessors and passed between components as a
 * Parcelable. writeToParcel writes the whole object as one Serializable, and CREATOR reads it back
 * as a new object, so every field type must stay serializable. toString prints only the state, the
 * remote URI, the participant id and the mute flag.
 */
package com.valvirex.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video cell of the call layout: whose video it shows and in what state. Parcelable through
 * Java serialization, like the app's stored models.
 */
public class SDKLayoutInfo implements Parcelable, Serializable {

    /**
     * Kept fixed so data written through writeSerializable still reads back after compatible field
     * changes; changing this number makes data already written unreadable.
     */
    private static final long serialVersionUID = 6021769834214360179L;

    /**
     * Why a cell's video is muted.
     */
    public enum MuteReason {
        /**
         * The only constant, so a non-null videoMuteReason is always MuteByMyself.
         */
        MuteByMyself
    }

    private LayoutVideoState layoutVideoState;

    private DeviceType remoteType;

    /**
     * The remote URI of the participant, "value@TYPE".
     */
    private String remoteID;

    private String dataSourceID;

    private String remoteName;

    private String remotePicture;

    private int participantId;

    private boolean videoMute;

    private MuteReason videoMuteReason;

    public LayoutVideoState getLayoutVideoState() {
        return layoutVideoState;
    }

    public void setLayoutVideoState(LayoutVideoState layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
    }

    public DeviceType getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(DeviceType remoteType) {
        this.remoteType = remoteType;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public void setDataSourceID(String dataSourceID) {
        this.dataSourceID = dataSourceID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemotePicture() {
        return remotePicture;
    }

    public void setRemotePicture(String remotePicture) {
        this.remotePicture = remotePicture;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public MuteReason getVideoMuteReason() {
        return videoMuteReason;
    }

    public void setVideoMuteReason(MuteReason videoMuteReason) {
        this.videoMuteReason = videoMuteReason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object through Java serialization, so the parcel carries whatever
        // fields the class has without listing them here.
        dest.writeSerializable(this);
    }

    public static final Creator<SDKLayoutInfo> CREATOR = new Creator<SDKLayoutInfo>() {
        @Override
        public SDKLayoutInfo createFromParcel(Parcel in) {
            // Returns a deserialized copy, never the instance that was written, so changes to it
            // do not reach the sender.
            return (SDKLayoutInfo) in.readSerializable();
        }

        @Override
        public SDKLayoutInfo[] newArray(int size) {
            return new SDKLayoutInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out remoteType, dataSourceID, remoteName, remotePicture and videoMuteReason, so
        // log lines built from this never show them.
        return "SDKLayoutInfo{" +
                "layoutVideoState=" + layoutVideoState +
                ", remoteID='" + remoteID + '\'' +
                ", participantId=" + participantId +
                ", videoMute=" + videoMute +
                '}';
    }
}
