/*
 * Carries the status text of a sign-in answer, which is read only through getStatus.
 */
package com.valvirex.android.rest.model.sign;

/**
 * The answer to a sign-in.
 */
public class SignResponse {

    /**
     * SUCCESS, UNKNOWN_ERROR, SERVER_EXCEPTION, or an INVALID_ or VOTE_ reason.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
