/*
 * Opens one user's database file, named from the user id plus a suffix, e.g. user 42 gets
 * 42_user_db.db. On first creation it makes the account tables and then the contact tables. The
 * contact tables are public, so other code can clear and refill them from each archive. An upgrade
 * only logs the version change and alters no table.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

import java.sql.SQLException;

/**
 * ORMLite helper for a per-user database named from the user id, beside the user's news
 * database: the login data, the call records and the enterprise contacts.
 */
public class UserDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to the open helper; a stored database with a lower version makes it call onUpgrade.
     */
    private static final int DB_VERSION = 140;

    private static final String DB_SUFFIX = "_user_db.db";

    /**
     * Cleared and filled again from each contact archive.
     */
    public static final Class<?>[] CONTACT_TABLES = {DepartmentsMumber.class, AllDepartments.Department.class,
            CloudMeetingRoom.class};

    private static final Class<?>[] TABLES = {LoginResponse.class, UserProfile.class,
            UserDevice.class, CallRecord.class};

    public UserDBHelper(Context context, long userId) {
        // The null is the cursor factory, so the default one is used.
        super(context, userId + DB_SUFFIX, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are made in array order; an SQLException stops the loop and is only logged, so
        // later tables stay uncreated.
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
            for (Class<?> table : CONTACT_TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            L.e("Unable to create databases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        L.i("UserDBHelper, upgrade database from version " + oldVersion + " to new " + newVersion);
    }
}
