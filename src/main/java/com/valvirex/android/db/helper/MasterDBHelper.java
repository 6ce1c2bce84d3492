/*
 * Keeps the app-wide system database. One table holds user rows carrying active and lastLoginUser
 * flags, and the other holds welcome operations. getHelper hands out one shared instance and
 * counts its callers, and close only really closes when that count returns to zero, so each
 * getHelper call needs one matching close. Login clears both flags on all rows and then creates or
 * marks the user's row. Logout clears active but keeps lastLoginUser on that row, which
 * getLastLoginUser then reads.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.db.SystemTable;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MasterDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String SYS_DB_NAME = "nemoappsys.db";

    /**
     * Passed to the open helper. When the stored database is older, onUpgrade runs, and since it
     * only logs, existing tables are kept as they are.
     */
    private static final int DB_VERSION = 140;

    /**
     * The shared instance and the count of holders are both changed under the class lock in
     * getHelper and close.
     */
    private static MasterDBHelper helper;

    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private Dao<SystemTable, Long> systemTableDao;

    private Dao<WelcomeOperation, Long> welcomeOperationDao;

    private long lastLoginId = -1L;

    public MasterDBHelper(Context context) {
        super(context, SYS_DB_NAME, null, DB_VERSION);
    }

    /**
     * The Context is used only when no instance exists yet. Later calls return the existing helper
     * and just raise the count.
     */
    public static synchronized MasterDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = new MasterDBHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override public void onCreate(SQLiteDatabase sqLiteDatabase,
                                   ConnectionSource connectionSource) {
        try {
            // Creation errors are logged and not thrown, so opening the database still completes.
            TableUtils.createTable(connectionSource, SystemTable.class);
            TableUtils.createTable(connectionSource, WelcomeOperation.class);
        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        L.i("SharedDbHelper, upgrade database from version " + oldVersion + " to new "
                + newVersion);

    }

    /**
     * The DAO is created lazily and cached. If getDao throws, the error is logged, null is
     * returned, and the next call tries again.
     */
    public Dao<SystemTable, Long> getSystemTableDao() {
        if (null == systemTableDao) {
            try {
                systemTableDao = getDao(SystemTable.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return systemTableDao;
    }


    public Dao<WelcomeOperation, Long> getWelcomeOperationDao() {
        if (null == welcomeOperationDao) {
            try {
                welcomeOperationDao = getDao(WelcomeOperation.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return welcomeOperationDao;
    }

    /**
     * Returns the first row flagged active, or null when none matches or the query fails.
     */
    public SystemTable getActiveUser() {
        L.i(">>getActiveUser");
        SystemTable systemTable = null;
        try {
            List<SystemTable> userList = getSystemTableDao().queryForEq("active", true);
            L.i(">>getActiveUser：" + userList.size());
            if (userList != null && userList.size() >= 1)
                systemTable = userList.get(0);
        } catch (Exception e) {
            L.e("sql exception, ", e);
        }
        L.i("<<getActiveUser:" + systemTable);
        return systemTable;
    }

    public SystemTable getLastLoginUser() {
        L.i(">>getLastLoginUser");
        SystemTable user = null;
        try {
            // Unlike getActiveUser, this returns a row only when exactly one is flagged, so two
            // flagged rows yield null. The object cache is cleared so that later reads load fresh
            // rows.
            List<SystemTable> userList = getSystemTableDao().queryForEq("lastLoginUser", true);
            getSystemTableDao().clearObjectCache();
            if (userList != null && userList.size() == 1)
                user = userList.get(0);
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
        L.i(">>getLastLoginUser:" + user);
        return user;
    }

    public void setUserLoggedIn(long userId) {
        try {
            L.i("setUserLoggedIn:userId:" + userId);
            //update the state of other system tabels
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            // This update has no where clause, so both flags are cleared on every row, dropping
            // the marks left by any earlier user.
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", false);
            updateBuilder.update();

            //update current user status
            List<SystemTable> systemUsers = getSystemTableDao().queryForEq("userId", userId);
            // A user seen for the first time gets a new row built from the id alone. For a known
            // user, both flags are set on the first matching row.
            if (systemUsers == null || systemUsers.size() == 0) {
                SystemTable table = new SystemTable(userId);
                getSystemTableDao().create(table);
            } else {
                SystemTable table = systemUsers.get(0);
                table.setActive(true);
                table.setLastLoginUser(true);
                getSystemTableDao().update(table);
            }


        } catch (SQLException e) {
            L.e("sql error", e);
        }
    }

    public void setUserLogout(long userId) {
        try {
            L.i("setUserLogout:userId:" + userId);
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", true);
            // Only the given user's row changes. It keeps lastLoginUser true, so getLastLoginUser
            // can still find it after logout.
            updateBuilder.where().eq("userId", userId);
            updateBuilder.update();
        } catch (SQLException e) {
            L.e("sql error", e);
        }
    }

    @Override
    public void close() {
        // The real close runs only when the last holder closes. The next getHelper then builds a
        // new instance. getHelper holds the same lock.
        synchronized (MasterDBHelper.class) {
            // The cached DAOs are dropped along with the instance so that none outlive the closed
            // connection.
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                systemTableDao = null;
                welcomeOperationDao = null;
                helper = null;
            }
        }
    }

    public long getLastLoginId() {
        return lastLoginId;
    }
}
