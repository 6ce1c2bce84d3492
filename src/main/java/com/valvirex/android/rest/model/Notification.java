/*
 * Carries only the type string, which stays null when not filled.
 */
package com.valvirex.android.rest.model;

/**
 * A notification the server sends, named by its type (FRIEND_REQ, NEMO_REQ, ...).
 */
public class Notification {

    private String type;

    public String getType() {
        return type;
    }
}
