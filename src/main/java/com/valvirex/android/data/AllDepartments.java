/*
 * The outer class is a plain holder of three parsed lists and is not a table itself. The nested
 * Department is also an ORMLite table, so departments and groups can be stored in the per-user
 * database, where UserDBHelper lists it among the contact tables. Each stored row carries a
 * version that is set with setVersion, not taken from the department's own data.
 */
package com.valvirex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valvirex.android.rest.model.CloudMeetingRoom;

import java.io.Serializable;
import java.util.List;

/**
 * The departments file of the contacts archive: the enterprise's departments, its groups and its
 * meeting rooms.
 */
public class AllDepartments {

    private List<Department> departments;

    private List<Department> groups;

    private List<CloudMeetingRoom> meetingRooms;

    public List<Department> getDepartments() {
        return departments;
    }

    public List<Department> getGroups() {
        return groups;
    }

    public List<CloudMeetingRoom> getMeetingRooms() {
        return meetingRooms;
    }

    /**
     * A department or a group, kept in the contacts database with the archive's version.
     */
    @DatabaseTable
    public static class Department implements Serializable {

        private static final long serialVersionUID = 1877325906232301460L;

        /**
         * Generated by the database and separate from id, which has no unique constraint, so a
         * department id can appear in more than one row.
         */
        @DatabaseField(generatedId = true)
        private long rowId;

        @DatabaseField
        private String id;

        @DatabaseField
        private String name;

        @DatabaseField
        private String parentId;

        /**
         * No getter or setter touches parentId; version is written through setVersion before a row
         * is stored.
         */
        @DatabaseField
        private int version;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
