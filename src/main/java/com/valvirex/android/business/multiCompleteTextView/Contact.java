/*
 * Immutable token value whose label falls back to the number, since the only constructor leaves
 * the name null and header false.
 */
package com.valvirex.android.business.multiCompleteTextView;

import java.io.Serializable;

/**
 * One token of the contact field: a typed number or email address, valid or not. A token typed by
 * the user has no name, so it is labelled by its number.
 */
public class Contact implements Serializable {

    private final String name;
    private final String number;
    private final boolean valid;
    private final boolean header;

    /**
     * text may be any typed string; valid is decided by the caller and is not checked here.
     */
    public Contact(String text, boolean valid) {
        this.name = null;
        this.number = text;
        this.valid = valid;
        this.header = false;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isHeader() {
        return header;
    }

    @Override
    public String toString() {
        // With name always null from this constructor, this returns the typed text.
        return name != null ? name : number;
    }
}
