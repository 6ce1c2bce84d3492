/*
 * Describes a device that is stored as an ORMLite row and passed between processes whole by Java
 * serialization. writeToParcel writes the object itself and CREATOR reads back a new copy. So
 * every field travels without a listed order, including nemoNumber and publicNemo, which have only
 * setters.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A device: the logged-in client's own (stored through LoginResponse) or a callee. Parcelable
 * through Java serialization, like LoginResponse.
 */
@DatabaseTable
public class UserDevice implements Parcelable, Serializable {

	/**
	 * Changing it stops readSerializable from reading objects written with the old value.
	 */
	private static final long serialVersionUID = -2815383322006217934L;

	/**
	 * The caller supplies the key instead of the database generating it, so two objects with the
	 * same id map to one row.
	 */
	@DatabaseField(id = true)
	private long id;

	/**
	 * A DeviceType value.
	 */
	@DatabaseField
	private int type;

	@DatabaseField
	private String displayName;

	@DatabaseField
	private String avatar;

	@DatabaseField
	private String nemoNumber;

	@DatabaseField
	private boolean publicNemo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNemoNumber(String nemoNumber) {
		this.nemoNumber = nemoNumber;
	}

	public void setPublicNemo(boolean publicNemo) {
		this.publicNemo = publicNemo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(this);
	}

	public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {
		public UserDevice createFromParcel(Parcel in) {
			return (UserDevice) in.readSerializable();
		}

		public UserDevice[] newArray(int size) {
			return new UserDevice[size];
		}
	};

	/**
	 * Leaves out avatar and publicNemo, so logs never show them.
	 */
	@Override
	public String toString() {
		return "UserDevice{" +
				"id=" + id +
				", type=" + type +
				", displayName='" + displayName + '\'' +
				", nemoNumber='" + nemoNumber + '\'' +
				'}';
	}
}
