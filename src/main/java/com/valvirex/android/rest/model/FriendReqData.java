/*
 * Holds a join request's sender id, phone, name and picture, plus the id of the message that
 * carried it. With only getters, its fields keep their defaults unless filled reflectively.
 */
package com.valvirex.android.rest.model;

/**
 * A request to join, as the news messages carry it.
 */
public class FriendReqData {

    private long id;

    private String cellPhone;

    private String displayName;

    private String profilePicture;

    private String msgId;

    public long getId() {
        return id;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getMsgId() {
        return msgId;
    }
}
