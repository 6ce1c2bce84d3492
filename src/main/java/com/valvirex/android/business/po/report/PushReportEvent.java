/*
 * Mutable bean filled through setters and read by nothing shown here, since it has no getters.
 * Nothing checks or defaults a field: unset strings stay null and deviceId stays 0.
 */
package com.valvirex.android.business.po.report;

/**
 * A push message event reported to the server.
 */
public class PushReportEvent {

    private long deviceId;

    private String deviceType;

    private String action;

    private String msgId;

    private String msgType;

    private String collection;

    private String token;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
