/*
 * Holds one address-book contact's name and phone number, fixed at construction and read back
 * through getters.
 */
package com.valvirex.android.business.po;

/**
 * A contact of the phone's address book.
 */
public class UserPhoneContactModel {

    private String name;

    private String phone;

    public UserPhoneContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
