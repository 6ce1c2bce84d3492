/*
 * Stores the result of a login as a single ORMLite row: the linked user profile and device, the
 * security key, two resolution strings, two frame rates, a server URL and a few flags. All data
 * sits in plain fields with getters and setters. The object crosses Android component boundaries
 * by writing itself as one Java-serialized value into a Parcel, which the CREATOR reads back.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * With no table name given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class LoginResponse implements Parcelable, Serializable {

	public static final long STATIC_ID = 1;

	public static final long ANONYMOUS_STATIC_ID = 0;
	
	/**
	 * Matches the name of the userInEnterprise field, which ORMLite also uses as that column's
	 * name because no columnName is set, so queries can refer to the column through this constant.
	 */
	public static final String FIELD_USERINENTERPRISE = "userInEnterprise";
	
	/**
	 * Kept fixed so that serialized copies, including those passed through writeToParcel, stay
	 * readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 52550482602219544L;

	/**
	 * Primary key supplied by the caller rather than generated, so two objects with the same id
	 * map to one row.
	 */
	@DatabaseField(id = true)
	private long id;

	/**
	 * Only the profile's id is stored in this table. foreignAutoCreate inserts a profile that has
	 * no id yet when this row is created, and foreignAutoRefresh loads its fields whenever this
	 * row is read. The device field below works the same way.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private UserProfile userProfile;

	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private UserDevice userDevice;

	@DatabaseField
	private String securityKey;

	@DatabaseField
	private String resolution;

	@DatabaseField
	private String rxResolution;

	@DatabaseField
	private int framerate;

	@DatabaseField
	private int rxFramerate;

	@DatabaseField
	private String serverUrl;

	@DatabaseField
	private String indentity;

	@DatabaseField
	private String kickedOutPrompt;
	
	@DatabaseField
	private boolean userInEnterprise;

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public UserDevice getUserDevice() {
		return userDevice;
	}

	public void setUserDevice(UserDevice userDevice) {
		this.userDevice = userDevice;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getIndentity() {
		return indentity;
	}

	public void setIndentity(String indentity) {
		this.indentity = indentity;
	}

	public String getKickedOutPrompt() {
		return kickedOutPrompt;
	}

	public void setKickedOutPrompt(String kickedOutPrompt) {
		this.kickedOutPrompt = kickedOutPrompt;
	}

	public String getRxResolution() {
		return rxResolution;
	}

	public void setRxResolution(String rxResolution) {
		this.rxResolution = rxResolution;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public int getRxFramerate() {
		return rxFramerate;
	}

	public void setRxFramerate(int rxFramerate) {
		this.rxFramerate = rxFramerate;
	}

	public boolean getUserInEnterprise() {
		return userInEnterprise;
	}

	public void setUserInEnterprise(boolean userInEnterprise) {
		this.userInEnterprise = userInEnterprise;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(this);
	}

	public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
		public LoginResponse createFromParcel(Parcel in) {
			// Mirror of writeToParcel; the cast holds because writeToParcel stores this exact type
			// as the single value.
			return (LoginResponse) in.readSerializable();
		}

		public LoginResponse[] newArray(int size) {
			return new LoginResponse[size];
		}
	};

	@Override
	public String toString() {
		return "LoginResponse{" +
				"id=" + id +
				", userProfile=" + userProfile +
				", userDevice=" + userDevice +
				", securityKey='" + securityKey + '\'' +
				", resolution='" + resolution + '\'' +
				", rxResolution='" + rxResolution + '\'' +
				", framerate=" + framerate +
				", rxFramerate=" + rxFramerate +
				", serverUrl='" + serverUrl + '\'' +
				", indentity='" + indentity + '\'' +
				", kickedOutPrompt='" + kickedOutPrompt + '\'' +
				", userInEnterprise=" + userInEnterprise +
				'}';
	}
}
