/*
 * Every per-user table is reached through dao, which asks DBManager for the current user's helper
 * and turns a missing helper into an SQLException. Each public method's own catch then turns
 * "nobody logged in" into a log line and a null, an empty list or no change. The login row is the
 * hub: getLoginUser, getLoginDevice and getNewsDBHelper all read it first. Bulk contact writes
 * stamp each row with the download's version and store all rows through saveAll in one batch. The
 * welcome page lives in the master database, so it is read and written whether or not anyone is
 * logged in.
 */
package com.valvirex.android.business;

import android.log.L;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.NewsDBHelper;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WelcomeOperation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the logged-in user's data through DBManager's open databases: the login data,
 * the call records, the news messages and the enterprise contacts. A method that finds nobody
 * logged in, or fails, returns null (or false) and logs.
 */
public class DatabaseAccessor {

    private static final String TAG = "DatabaseAccessor";

    public DatabaseAccessor() {
    }

    /**
     * Resolved again on every call, so a user switch made through DBManager.setUserLoggedIn takes
     * effect on the next call.
     */
    private <T> Dao<T, ?> dao(Class<T> table) throws SQLException {
        UserDBHelper helper = DBManager.getUserDBHelper();
        if (helper == null) {
            throw new SQLException("no user logged in");
        }
        return helper.getDao(table);
    }

    /**
     * Stores the answer of a login: the user becomes the active user, and the profile and device
     * rows are written before the row that refers to them.
     */
    public void saveLoginResponse(LoginResponse loginResponse) {
        try {
            // This must come first, because it selects the database that the following dao calls
            // write to. Reversing the order would store the rows for the previous user, or fail
            // when nobody was logged in.
            DBManager.setUserLoggedIn(loginResponse.getUserProfile().getId());
            dao(UserProfile.class).createOrUpdate(loginResponse.getUserProfile());
            // A login without a device leaves any earlier device row as it was.
            if (loginResponse.getUserDevice() != null) {
                dao(UserDevice.class).createOrUpdate(loginResponse.getUserDevice());
            }
            dao(LoginResponse.class).createOrUpdate(loginResponse);
        } catch (SQLException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Null while nobody is logged in.
     */
    public LoginResponse getLoginResponse() {
        // Checked up front so that a logged-out state returns null quietly instead of logging the
        // SQLException that dao would raise.
        if (DBManager.getUserDBHelper() == null) {
            return null;
        }
        try {
            List<LoginResponse> responses = dao(LoginResponse.class).queryForAll();
            // Only the first row counts, and an empty table means nobody is logged in.
            return responses.isEmpty() ? null : responses.get(0);
        } catch (SQLException e) {
            L.e(TAG, e);
            return null;
        }
    }

    public UserProfile getLoginUser() {
        LoginResponse loginResponse = getLoginResponse();
        return loginResponse == null ? null : loginResponse.getUserProfile();
    }

    public UserDevice getLoginDevice() {
        LoginResponse loginResponse = getLoginResponse();
        return loginResponse == null ? null : loginResponse.getUserDevice();
    }

    /**
     * Logs the user out: the login row goes, the user stays the last one to have logged in.
     */
    public void deleteLoginData() {
        try {
            // The login row is deleted through the user's database before the master database is
            // told. Both steps use the user still current in DBManager.
            dao(LoginResponse.class).deleteBuilder().delete();
            DBManager.getMasterDBHelper().setUserLogout(DBManager.getUserId());
        } catch (SQLException e) {
            L.e(TAG, e);
        }
    }

    public void updateLoginResponseUserInEnterprise(boolean userInEnterprise) {
        // Reads the row, changes one flag and writes the same row back; nothing happens while
        // nobody is logged in.
        LoginResponse loginResponse = getLoginResponse();
        if (loginResponse == null) {
            return;
        }
        loginResponse.setUserInEnterprise(userInEnterprise);
        try {
            dao(LoginResponse.class).update(loginResponse);
        } catch (SQLException e) {
            L.e(TAG, e);
        }
    }

    public NewsDBHelper getNewsDBHelper() {
        LoginResponse loginResponse = getLoginResponse();
        // Each user has a news database of their own, keyed by the profile id in the login row.
        return loginResponse == null ? null
                : DBManager.getNewsDBHelper(loginResponse.getUserProfile().getId());
    }

    public void createOrUpdateCallRecord(CallRecord callRecord) {
        try {
            dao(CallRecord.class).createOrUpdate(callRecord);
        } catch (SQLException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Oldest first.
     */
    public List<CallRecord> listCallRecords() {
        try {
            // With no user, or on failure, the result is an empty list, never null.
            return dao(CallRecord.class).queryBuilder().orderBy(CallRecord.COLUMN_START_TIME, true)
                    .query();
        } catch (SQLException e) {
            L.e(TAG, e);
            return new ArrayList<>();
        }
    }

    /**
     * The latest record of a number, or null.
     */
    public CallRecord queryCallRecordByNumber(String number) {
        if (number == null) {
            return null;
        }
        try {
            // Descending start time plus the first match gives the newest call of that number.
            // SelectArg binds the number as a query argument instead of writing it into the SQL
            // text.
            return dao(CallRecord.class).queryBuilder()
                    .orderBy(CallRecord.COLUMN_START_TIME, false)
                    .where().eq(CallRecord.COLUMN_DAIL_NUMBER, new SelectArg(number))
                    .queryForFirst();
        } catch (SQLException e) {
            L.e(TAG, e);
            return null;
        }
    }

    /**
     * The welcome page last stored, or null.
     */
    public WelcomeOperation getWelcomeOperation() {
        try {
            // Uses the master database, so this works before anyone logs in; the highest id is
            // taken as the newest row.
            return DBManager.getMasterDBHelper().getWelcomeOperationDao().queryBuilder()
                    .orderBy("id", false).queryForFirst();
        } catch (SQLException e) {
            L.e(TAG, e);
            return null;
        }
    }

    public void saveWelcomeOperation(WelcomeOperation welcomeOperation) {
        try {
            DBManager.getMasterDBHelper().getWelcomeOperationDao().createOrUpdate(welcomeOperation);
        } catch (SQLException e) {
            L.e(TAG, e);
        }
    }

    public void cleanContactTable() {
        try {
            // Clears each listed table in turn. A failure, including nobody being logged in, stops
            // at that table and leaves the later tables as they were.
            for (Class<?> table : UserDBHelper.CONTACT_TABLES) {
                TableUtils.clearTable(DBManager.getUserDBHelper().getConnectionSource(), table);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Either list may be null.
     */
    public void saveOrUpdateContactMember(ArrayList<DepartmentsMumber> groupMembers,
                                          ArrayList<DepartmentsMumber> departmentMembers, int version) {
        // Both lists take the same path: a null one is skipped, and each member of the other gets
        // the version before the batch stores it.
        for (List<DepartmentsMumber> members : Arrays.asList(groupMembers, departmentMembers)) {
            if (members != null) {
                for (DepartmentsMumber member : members) {
                    member.setVersion(version);
                }
                saveAll(DepartmentsMumber.class, members);
            }
        }
    }

    /**
     * The enterprise's members, as the contacts download stored them.
     */
    public List<DepartmentsMumber> listContactMembers() {
        try {
            return dao(DepartmentsMumber.class).queryForAll();
        } catch (SQLException e) {
            L.e(TAG, e);
            return new ArrayList<>();
        }
    }

    public void saveOrUpdateDepartmentData(List<AllDepartments.Department> departments, int version) {
        if (departments != null) {
            for (AllDepartments.Department department : departments) {
                department.setVersion(version);
            }
            saveAll(AllDepartments.Department.class, departments);
        }
    }

    public void saveOrUpdateGroupDepartData(List<AllDepartments.Department> groups, int version) {
        // Groups are written exactly as departments are, to the same table and with the version
        // given.
        saveOrUpdateDepartmentData(groups, version);
    }

    public void saveOrUpdateCloudMeetingRoomData(List<CloudMeetingRoom> rooms, int version) {
        if (rooms != null) {
            for (CloudMeetingRoom room : rooms) {
                room.setVersion(version);
            }
            saveAll(CloudMeetingRoom.class, rooms);
        }
    }

    /**
     * All the createOrUpdate calls run inside one callBatchTasks call. Any exception, whether from
     * the dao lookup or from a row, is logged, and no later row is written.
     */
    private <T> void saveAll(Class<T> table, final List<T> rows) {
        try {
            final Dao<T, ?> dao = dao(table);
            dao.callBatchTasks(() -> {
                for (T row : rows) {
                    dao.createOrUpdate(row);
                }
                return null;
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Whether the number is the user's own cloud meeting room.
     */
    public boolean isMyCMRNumber(String number) {
        // The match is exact and case-sensitive against the stored cloudMeetingNumber; a null
        // number gives false.
        return number != null
                && number.equals(AppPreferences2.getInstance().getString("cloudMeetingNumber"));
    }
}
