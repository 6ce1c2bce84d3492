/*
 * Gson parses lists of it through the TypeDefine list types, and ORMLite stores it in the per-user
 * contact tables. After parsing, only version is changed, through setVersion; the other fields
 * have getters alone.
 */
package com.valvirex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member of an enterprise department or group, as the contacts archive lists it and the contacts
 * database keeps it with the archive's version.
 */
@DatabaseTable
public class DepartmentsMumber implements Serializable {

    private static final long serialVersionUID = -7139505853217700915L;

    /**
     * Database-generated key; uId and number carry no unique constraint, so the same user may
     * occur in several rows.
     */
    @DatabaseField(generatedId = true)
    private long rowId;

    /**
     * The member's user id, for a member that is a user.
     */
    @DatabaseField
    private int uId;

    @DatabaseField
    private String departmentId;

    @DatabaseField
    private String name;

    /**
     * A DeviceType value.
     */
    @DatabaseField
    private int clientType;

    @DatabaseField
    private String number;

    @DatabaseField
    private String phone;

    /**
     * "idle" (online), "offline" or "incall".
     */
    @DatabaseField
    private String state;

    /**
     * Written through setVersion after parsing, not read from the member's own data.
     */
    @DatabaseField
    private int version;

    public int getuId() {
        return uId;
    }

    public String getName() {
        return name;
    }

    public int getClientType() {
        return clientType;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
