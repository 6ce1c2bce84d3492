/*
 * Collects the registering user's details through setters alone, and nothing here reads them.
 * Unset fields keep 0, null or false; for example, debug stays false unless setDebug(true) is
 * called.
 */
package com.valvirex.android.rest.model;

/**
 * The user of a registration request, as the server reads it.
 */
public class RegistrationRequestUser {

    private long id;

    private String displayName;

    private String cellPhone;

    private String profilePicture;

    private boolean debug;

    public void setId(long id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
