/*
 * Stores a welcome image as an ORMLite row and moves it between processes whole by Java
 * serialization. writeToParcel writes the object itself and CREATOR reads back a new copy. Every
 * field except lastShowTime is read-only here, so the show time is the one value a caller can
 * change on an object.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The welcome image the splash screen shows between its start and expire times, kept in
 * MasterDBHelper's database. Parcelable through Java serialization, like LoginResponse.
 */
@DatabaseTable
public class WelcomeOperation implements Parcelable, Serializable {

	/**
	 * Changing it makes readSerializable reject data written with the old value.
	 */
	private static final long serialVersionUID = -6880612393547810437L;

	/**
	 * The database assigns the key on insert, so an object not yet stored has id 0.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String operationId;

	/**
	 * The local path of the downloaded image.
	 */
	@DatabaseField
	private String image1;

	@DatabaseField
	private String url;

	/**
	 * An OperationActivityClickable value.
	 */
	@DatabaseField
	private int clickable;

	/**
	 * An OperationActivityFrequency value.
	 */
	@DatabaseField
	private int frequency;

	/**
	 * Seconds.
	 */
	@DatabaseField
	private int displayDuration;

	/**
	 * startTime, expireTime and lastShowTime are longs whose unit the code does not fix. They must
	 * share one unit to be compared.
	 */
	@DatabaseField
	private long startTime;

	@DatabaseField
	private long expireTime;

	@DatabaseField
	private long lastShowTime;

	public long getId() {
		return id;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getImage1() {
		return image1;
	}

	public String getUrl() {
		return url;
	}

	public int getClickable() {
		return clickable;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getDisplayDuration() {
		return displayDuration;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public long getLastShowTime() {
		return lastShowTime;
	}

	/**
	 * The only setter, and it changes only this in-memory object.
	 */
	public void setLastShowTime(long lastShowTime) {
		this.lastShowTime = lastShowTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(this);
	}

	public static final Creator<WelcomeOperation> CREATOR = new Creator<WelcomeOperation>() {
		public WelcomeOperation createFromParcel(Parcel in) {
			return (WelcomeOperation) in.readSerializable();
		}

		public WelcomeOperation[] newArray(int size) {
			return new WelcomeOperation[size];
		}
	};

	/**
	 * Leaves out url, clickable, frequency and displayDuration.
	 */
	@Override
	public String toString() {
		return "WelcomeOperation{" +
				"id=" + id +
				", operationId='" + operationId + '\'' +
				", image1='" + image1 + '\'' +
				", startTime=" + startTime +
				", expireTime=" + expireTime +
				", lastShowTime=" + lastShowTime +
				'}';
	}
}
