/*
 * Maps one row of the "message" table through ORMLite and carries the same data between Android
 * components. Each column name is kept as a public constant, so query code and the field
 * annotations share one spelling. Most columns are read and written through the getters and
 * setters rather than the raw fields. Parceling writes the whole object as a single
 * Java-serialized value, and the CREATOR casts it back.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message")
public class MessageData implements Parcelable, Serializable{

	/**
	 * Each constant is used as the columnName of its field, so changing a value changes the column
	 * the field maps to, both for the schema and for any query that uses the constant.
	 */
	public static final String COLUMNNAME_ID = "id";
	public static final String COLUMNNAME_MSG_ID = "msgId";
	public static final String COLUMNNAME_TYPE = "msgType";
	public static final String COLUMNNAME_USER_IMAGE = "imgUrl";
	public static final String COLUMNNAME_TITLE = "msgTitle";
	public static final String COLUMNNAME_DESCRIBE = "msgDesc";
	public static final String COLUMNNAME_URL = "webUrl";
	public static final String COLUMNNAME_USER_ID = "userId";
	public static final String COLUMNNAME_TIMESTAMP = "timestamp";
	public static final String COLUMNNAME_EXTRA = "extra";
	public static final String COLUMNNAME_PAY_LOAD = "payload";
	public static final String COLUMNNAME_IS_READ= "isRead";
	public static final String COLUMNNAME_NO_READ_COUNT = "noReadCount";
	public static final String COLUMNNAME_HAS_READ_COUNT = "hasReadCount";
	public static final String COLUMNNAME_IS_MERGE = "isMerge";

	/**
	 * The database assigns this id on insert, and ORMLite then writes it back into the object
	 * through setId because useGetSet is on; before that it stays 0.
	 */
	@DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
	private long id;
	
	/**
	 * useGetSet makes ORMLite go through getMsgId and setMsgId instead of the field, so any logic
	 * added to those accessors also runs on every database read and write; the same holds for each
	 * column below that sets useGetSet.
	 */
	@DatabaseField(columnName = COLUMNNAME_MSG_ID, useGetSet = true)
	private String msgId;
	
	@DatabaseField(columnName = COLUMNNAME_TYPE, useGetSet = true)
	private int msgType;
	
	@DatabaseField(columnName = COLUMNNAME_USER_IMAGE, useGetSet = true)
	private String imgUrl;
	
	@DatabaseField(columnName = COLUMNNAME_TITLE, useGetSet = true)
	private String msgTitle;
	
	@DatabaseField(columnName = COLUMNNAME_DESCRIBE, useGetSet = true)
	private String msgDesc;
	
	@DatabaseField(columnName = COLUMNNAME_URL, useGetSet = true)
	private String webUrl;
	
	@DatabaseField(columnName = COLUMNNAME_USER_ID, useGetSet = true)
	private long userId;

	@DatabaseField(columnName = COLUMNNAME_TIMESTAMP, useGetSet = true)
	private long timestamp;
	
	@DatabaseField(columnName = COLUMNNAME_EXTRA, useGetSet = true)
	private String extra;
	
	@DatabaseField(columnName = COLUMNNAME_PAY_LOAD, useGetSet = true)
	private String payload;
	
	/**
	 * Unlike most columns, this one and isMerge leave useGetSet off, so ORMLite reads and writes
	 * the field directly and isRead and setRead are bypassed.
	 */
	@DatabaseField(columnName = COLUMNNAME_IS_READ)
	private boolean isRead;

	@DatabaseField(columnName = COLUMNNAME_HAS_READ_COUNT, useGetSet = true)
	private int hasReadCount;

	@DatabaseField(columnName = COLUMNNAME_NO_READ_COUNT, useGetSet = true)
	private int noReadCount;

	@DatabaseField(columnName = COLUMNNAME_IS_MERGE)
	private boolean isMerge;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The whole object, every column field included, travels as one serialized value; flags
		// are not used.
		out.writeSerializable(this);
	}

	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
		@Override
		public MessageData createFromParcel(Parcel in) {
			// Reads back the single value written by writeToParcel; the cast relies on that
			// pairing.
			return (MessageData) in.readSerializable();
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		this.msgDesc = msgDesc;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * Plain accessor for the isRead column; database access does not call it, because that column
	 * has useGetSet off.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean read) {
		isRead = read;
	}

	public int getHasReadCount() {
		return hasReadCount;
	}

	public void setHasReadCount(int hasReadCount) {
		this.hasReadCount = hasReadCount;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public boolean isMerge() {
		return isMerge;
	}

	public void setMerge(boolean merge) {
		isMerge = merge;
	}

	@Override
	public String toString() {
		return "MessageData{" +
				"id=" + id +
				", msgId='" + msgId + '\'' +
				", msgType=" + msgType +
				", imgUrl='" + imgUrl + '\'' +
				", msgTitle='" + msgTitle + '\'' +
				", msgDesc='" + msgDesc + '\'' +
				", webUrl='" + webUrl + '\'' +
				", userId=" + userId +
				", timestamp=" + timestamp +
				", extra='" + extra + '\'' +
				", payload='" + payload + '\'' +
				", isRead=" + isRead +
				", hasReadCount=" + hasReadCount +
				", noReadCount=" + noReadCount +
				", isMerge=" + isMerge +
				'}';
	}
}
