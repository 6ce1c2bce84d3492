/*
 * Maps a cloud meeting room to an ORMLite table keyed by id, holding the meeting number, password,
 * display name and the contacts' version it was stored with. It crosses Parcel boundaries as a
 * single serialized value, and toString prints only the id, number and name.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A cloud meeting room: the user's own, or one of the enterprise's rooms that the contacts
 * database keeps with the contacts' version. Parcelable through Java serialization.
 */
@DatabaseTable
public class CloudMeetingRoom implements Parcelable, Serializable {

	private static final long serialVersionUID = 3630412218883547140L;

	/**
	 * Primary key of the table; ORMLite finds and updates a room by this id.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String meetingNumber;

	@DatabaseField
	private String password;

	@DatabaseField
	private String displayName;

	/**
	 * The contacts' version the room was stored with.
	 */
	@DatabaseField
	private int version;

	public String getId() {
		return id;
	}

	public String getMeetingNumber() {
		return meetingNumber;
	}

	public String getPassword() {
		return password;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The only setter, so version is the one field a caller changes after a room is loaded.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// createFromParcel reads this single serialized value back and casts it.
		out.writeSerializable(this);
	}

	public static final Creator<CloudMeetingRoom> CREATOR = new Creator<CloudMeetingRoom>() {
		public CloudMeetingRoom createFromParcel(Parcel in) {
			return (CloudMeetingRoom) in.readSerializable();
		}

		public CloudMeetingRoom[] newArray(int size) {
			return new CloudMeetingRoom[size];
		}
	};

	@Override
	public String toString() {
		// Leaves out the password and version.
		return "CloudMeetingRoom{id='" + id + "', meetingNumber='" + meetingNumber
				+ "', displayName='" + displayName + "'}";
	}
}
