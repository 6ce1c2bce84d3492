/*
 * Holds the user's profile as an ORMLite row keyed by the server id and moves it between processes
 * whole by Java serialization. writeToParcel writes the object itself and CREATOR reads back a new
 * copy. Besides the server's fields, extend and state carry list display data, so they are stored
 * and parcelled along with the rest.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The logged-in user's profile, as the server sends it in the login answer and as LoginResponse
 * stores it (foreign row). Parcelable through Java serialization, like LoginResponse.
 */
@DatabaseTable
public class UserProfile implements Parcelable, Serializable {

	/**
	 * Changing it makes readSerializable reject data written with the old value.
	 */
	private static final long serialVersionUID = 4164126557519330217L;

	/**
	 * The server's user id; the primary key is set from it, not generated.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String displayName;

	/**
	 * Country code and number joined by a dash, e.g. "+86-13800000000".
	 */
	@DatabaseField
	private String cellPhone;

	@DatabaseField
	private String profilePicture;

	@DatabaseField
	private String email;

	/**
	 * Whether the email has been confirmed.
	 */
	@DatabaseField
	private boolean validate;

	/**
	 * Free use by the lists that show profiles; the invitation list keeps the message id here.
	 */
	@DatabaseField
	private String extend;

	/**
	 * Selection state in the invitation list: 4 selected, 1 not selected.
	 */
	@DatabaseField
	private int state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	/**
	 * Nothing here checks for the dash-joined form, so any string is stored as given.
	 */
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public String getEmail() {
		return email;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getExtend() {
		return extend;
	}

	/**
	 * Overwrites any earlier value, such as a message id the invitation list stored.
	 */
	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getState() {
		return state;
	}

	/**
	 * A new profile holds 0 until this is called, which is neither the selected 4 nor the
	 * unselected 1.
	 */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(this);
	}

	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
		public UserProfile createFromParcel(Parcel in) {
			return (UserProfile) in.readSerializable();
		}

		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	/**
	 * Prints only id, name, phone and email, leaving out the picture, validate, extend and state.
	 */
	@Override
	public String toString() {
		return "UserProfile{" +
				"id=" + id +
				", displayName='" + displayName + '\'' +
				", cellPhone='" + cellPhone + '\'' +
				", email='" + email + '\'' +
				'}';
	}
}
