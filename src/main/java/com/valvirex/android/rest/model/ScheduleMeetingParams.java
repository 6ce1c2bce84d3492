/*
 * Describes a meeting to schedule, filled by callers through setters, including the participant
 * and extras beans. It crosses processes whole by Java serialization: writeToParcel writes the
 * object itself and CREATOR reads it back as a new copy. Every reachable object must be
 * serializable. The two nested beans are, and the participants list must be a serializable List
 * such as ArrayList, or writing the parcel fails at run time. No getters exist, so the fields are
 * read only by serialization.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;
import java.io.Serializable;

/**
 * A meeting to schedule, handed to the service and sent as JSON.
 */
public class ScheduleMeetingParams implements Parcelable, Serializable {

    /**
     * Fixed so that a copy written and read by this class matches. Changing it makes
     * readSerializable fail on streams written with the old value.
     */
    private static final long serialVersionUID = -4364180216630884502L;

    private String conferenceNumber;

    private String title;

    /**
     * startTime and endTime are longs whose unit the code does not fix. Both must use the same
     * unit for the meeting's span to make sense.
     */
    private long startTime;

    private long endTime;

    private List<ParticipantsBean> participants;

    private ExtrasBean extras;

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setParticipants(List<ParticipantsBean> participants) {
        this.participants = participants;
    }

    public void setExtras(ExtrasBean extras) {
        this.extras = extras;
    }

    /**
     * A static nested class, so it is serialized without an outer instance. Its fields are read
     * only by serialization.
     */
    public static class ParticipantsBean implements Serializable {

        private long id;

        private String name;

        /**
         * 1 a user.
         */
        private int type;

        private int deviceType;

        /**
         * The device's remote URI.
         */
        private String di;

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDi(String di) {
            this.di = di;
        }
    }

    /**
     * Holds meeting options as strings, for example randomConferenceType "3". Any option left
     * unset goes out as null.
     */
    public static class ExtrasBean implements Serializable {

        private String mainImage;

        private String autoRecord;

        private String autoInvite;

        private String conferenceControlPWD;

        private String conferencePWD;

        /**
         * "0" a personal room, "3" an enterprise room.
         */
        private String randomConferenceType;

        private String enterpriseMeetingName;

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public void setAutoRecord(String autoRecord) {
            this.autoRecord = autoRecord;
        }

        public void setAutoInvite(String autoInvite) {
            this.autoInvite = autoInvite;
        }

        public void setConferenceControlPWD(String conferenceControlPWD) {
            this.conferenceControlPWD = conferenceControlPWD;
        }

        public void setConferencePWD(String conferencePWD) {
            this.conferencePWD = conferencePWD;
        }

        public void setRandomConferenceType(String randomConferenceType) {
            this.randomConferenceType = randomConferenceType;
        }

        public void setEnterpriseMeetingName(String enterpriseMeetingName) {
            this.enterpriseMeetingName = enterpriseMeetingName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object graph as one value, so the parcel's field order needs no upkeep
        // when fields change.
        dest.writeSerializable(this);
    }

    public static final Creator<ScheduleMeetingParams> CREATOR = new Creator<ScheduleMeetingParams>() {
        @Override
        public ScheduleMeetingParams createFromParcel(Parcel in) {
            return (ScheduleMeetingParams) in.readSerializable();
        }

        @Override
        public ScheduleMeetingParams[] newArray(int size) {
            return new ScheduleMeetingParams[size];
        }
    };
}
