/*
 * ORMLite row keyed by the user id, with two flags for the current and the most recent login.
 * Setters change the flags on an existing row.
 */
package com.valvirex.android.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user who has logged in on this device: whether the user is logged in now (active)
 * and whether the user was the last to log in. MasterDBHelper queries the columns by these names.
 */
@DatabaseTable
public class SystemTable {

    /**
     * id = true makes userId the primary key, so a user has at most one row.
     */
    @DatabaseField(id = true)
    private long userId;

    @DatabaseField
    private boolean active;

    @DatabaseField
    private boolean lastLoginUser;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading.
     */
    public SystemTable() {
    }

    /**
     * A user's first login: logged in now and the last to log in.
     */
    public SystemTable(long userId) {
        this.userId = userId;
        this.active = true;
        this.lastLoginUser = true;
    }

    public long getUserId() {
        return userId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastLoginUser(boolean lastLoginUser) {
        this.lastLoginUser = lastLoginUser;
    }

    @Override
    public String toString() {
        // Lists all three columns for logging.
        return "SystemTable{userId=" + userId + ", active=" + active + ", lastLoginUser="
                + lastLoginUser + '}';
    }
}
