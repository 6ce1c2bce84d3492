/*
 * Collects a registration's login identifier, password, verification code, email and user through
 * setters. There are no getters, so the object is read only by serialization, and any field never
 * set goes out as null.
 */
package com.valvirex.android.rest.model;

/**
 * A registration request, as the server reads it.
 */
public class RegistrationRequest {

    private String loginIdentifier;

    private String password;

    private String verificationCode;

    private String email;

    private RegistrationRequestUser user;

    public void setLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUser(RegistrationRequestUser user) {
        this.user = user;
    }
}
