/*
 * Holds an error code and message. Only the code has a getter, so the message reaches callers
 * through toString: errorCode 1 with userMessage x prints as RestMessage{errorCode=1,
 * userMessage='x'}.
 */
package com.valvirex.android.rest.model;

/**
 * The server's error body, {"errorCode": ..., "userMessage": ...}, as the network layer hands it
 * to the screens.
 */
public class RestMessage {

    private int errorCode;

    private String userMessage;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "RestMessage{errorCode=" + errorCode + ", userMessage='" + userMessage + "'}";
    }
}
