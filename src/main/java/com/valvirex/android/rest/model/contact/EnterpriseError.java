/*
 * Holds the error code and message of an enterprise call. errorCode stays 0 when the body lacks
 * it.
 */
package com.valvirex.android.rest.model.contact;

/**
 * The error body of the enterprise calls.
 */
public class EnterpriseError {

    private int errorCode;

    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
