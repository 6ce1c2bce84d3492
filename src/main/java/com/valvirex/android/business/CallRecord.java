/*
 * Stores one call as an ORMLite table row that can also travel in a parcel. DatabaseAccessor sorts
 * and filters by the two column-name constants, so they must stay equal to the annotated columns.
 * callType is set either as a raw number or from a remote device type, which the overloaded setter
 * maps to the numbers listed on the field.
 */
package com.valvirex.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valvirex.shared.DeviceType;

import java.io.Serializable;

/**
 * One call as the recent list shows it: one row per call, so a number that was called twice has
 * two rows. Parceled through Java serialization, as LoginResponse is.
 */
@DatabaseTable
public class CallRecord implements Parcelable, Serializable {

    /**
     * This value is the column name in the table and in DatabaseAccessor's lookup by number, so
     * changing it changes the schema and that query.
     */
    public static final String COLUMN_DAIL_NUMBER = "dailNumber";
    /**
     * Both call record queries order by this column: ascending for the full list, and descending
     * to find the latest record of a number.
     */
    public static final String COLUMN_START_TIME = "startTime";

    /**
     * Kept fixed, so a serialized record reads back into this class as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A record not yet stored has id 0, and the database fills the id in when it creates the row.
     * createOrUpdate of a fresh record therefore adds a row rather than replacing one.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = COLUMN_DAIL_NUMBER)
    private String dailNumber;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String roompwd;

    @DatabaseField
    private String remoteUrl;

    @DatabaseField
    private String userPictureUrl;

    @DatabaseField
    private long deviceId;

    @DatabaseField
    private int deviceType;

    /**
     * 1 hard device or PSTN, 2 soft client, 3 conference number, 4 group, 5 H.323, 6 BRUCE,
     * 7 TV box, 11 PSTN gateway.
     */
    @DatabaseField
    private int callType;

    /**
     * 1 dialled, 2 answered, 3 missed or ended.
     */
    @DatabaseField
    private int callStatus;

    /**
     * 1 while a missed call is unread, so the sum over all records is the unread count.
     */
    @DatabaseField
    private int hasRead;

    @DatabaseField(columnName = COLUMN_START_TIME)
    private long startTime;

    public long getId() {
        return id;
    }

    public String getDailNumber() {
        return dailNumber;
    }

    public void setDailNumber(String dailNumber) {
        this.dailNumber = dailNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public void setRoompwd(String roompwd) {
        this.roompwd = roompwd;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * The call type of a remote device type, as MakeCallManager assigns it to a dialled number.
     */
    public void setCallType(DeviceType deviceType) {
        // For example, TVBOX gives 7 and PSTNGW gives 11. Every type not listed, a hard device
        // included, falls to 1, matching the numbers on the field.
        switch (deviceType) {
            case SOFT:
                callType = 2;
                break;
            case CONFNO:
                callType = 3;
                break;
            case GROUP:
                callType = 4;
                break;
            case H323:
                callType = 5;
                break;
            case BRUCE:
                callType = 6;
                break;
            case TVBOX:
                callType = 7;
                break;
            case PSTNGW:
                callType = 11;
                break;
            default:
                callType = 1;
                break;
        }
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole object is written by Java serialization, so every field, id included, travels
        // with it, and any field added later must itself be serializable.
        out.writeSerializable(this);
    }

    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        public CallRecord createFromParcel(Parcel in) {
            // Reads back the object that writeToParcel wrote; the cast holds because only a
            // CallRecord is written there.
            return (CallRecord) in.readSerializable();
        }

        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };

    @Override
    public String toString() {
        // Lists every stored field except roompwd and userPictureUrl.
        return "CallRecord{id=" + id + ", dailNumber='" + dailNumber + "', displayName='"
                + displayName + "', remoteUrl='" + remoteUrl + "', deviceId=" + deviceId
                + ", deviceType=" + deviceType + ", callType=" + callType + ", callStatus="
                + callStatus + ", hasRead=" + hasRead + ", startTime=" + startTime + '}';
    }
}
