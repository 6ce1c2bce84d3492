/*
 * Holds the invitation texts that the invitation screen copies: share link, link number, phone
 * numbers and password. With no setters or constructor, each getter returns null until the fields
 * are filled directly.
 */
package com.valvirex.android.rest.model;

/**
 * The texts of a meeting invitation that the invitation screen copies.
 */
public class CopyLinkContentModel {

    private String shareUrl;

    private String linkNumber;

    private String pstnNumber;

    private String voiceNumber;

    private String password;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLinkNumber() {
        return linkNumber;
    }

    public String getPstnNumber() {
        return pstnNumber;
    }

    public String getVoiceNumber() {
        return voiceNumber;
    }

    public String getPassword() {
        return password;
    }
}
