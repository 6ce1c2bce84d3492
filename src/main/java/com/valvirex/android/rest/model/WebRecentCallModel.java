/*
 * Copies a call record into a flat object for the web pages. It has no getters, so it is read only
 * by serialization.
 */
package com.valvirex.android.rest.model;

import com.valvirex.android.business.CallRecord;

/**
 * A recent call as the web pages receive it in JSON.
 */
public class WebRecentCallModel {

    private String displayName;

    private String number;

    private String remoteUrl;

    private String pictureUrl;

    private int deviceType;

    private int callType;

    private int callStatus;

    private long startTime;

    /**
     * Overwrites all eight fields from record, which must not be null. Calling it again replaces
     * every value.
     */
    public void copyFromCallRecord(CallRecord record) {
        displayName = record.getDisplayName();
        number = record.getDailNumber();
        remoteUrl = record.getRemoteUrl();
        pictureUrl = record.getUserPictureUrl();
        deviceType = record.getDeviceType();
        callType = record.getCallType();
        callStatus = record.getCallStatus();
        startTime = record.getStartTime();
    }
}
