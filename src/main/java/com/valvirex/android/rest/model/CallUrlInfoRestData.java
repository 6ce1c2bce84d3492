/*
 * Holds the server's answer about a dialled number as read-only fields: number kind, URI to call,
 * display name, avatar, password flag, device type and aliases. It has no setters or constructor,
 * so values arrive only by filling the fields directly.
 */
package com.valvirex.android.rest.model;

import java.util.ArrayList;

/**
 * What the server knows of a dialled number: its kind, how to call it and how to show it.
 */
public class CallUrlInfoRestData {

    /**
     * APP, SOFT, TVBOX, NEMO, VIRTUALNEMO, PSTN, H323, CONFERENCE, BRUCE or PSTNGW.
     */
    private String numberType;

    /**
     * The remote URI to dial, "value@TYPE".
     */
    private String callUrl;

    private String displayName;

    private String avatar;

    /**
     * Whether the conference asks for a password.
     */
    private boolean enablePwd;

    /**
     * A DeviceType name; GROUP for a group conference.
     */
    private String deviceType;

    /**
     * Null unless filled; getAlias returns this list itself, not a copy.
     */
    private ArrayList<String> alias;

    public String getNumberType() {
        return numberType;
    }

    public String getCallUrl() {
        return callUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isEnablePwd() {
        return enablePwd;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ArrayList<String> getAlias() {
        return alias;
    }
}
