/*
 * Holds one match's id and name, both strings. Only getters exist, so they are filled
 * reflectively.
 */
package com.valvirex.android.rest.model.contact;

/**
 * An enterprise found by the fuzzy name match.
 */
public class CompanyResponse {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
