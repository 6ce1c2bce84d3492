/*
 * Every getter first forces init through getMasterDBHelper, falling back to the application
 * context. The user and news helpers always belong to one user id, and openUser swaps them
 * together when the id changes. All public methods synchronize on the class, so a switch does not
 * interleave with a read.
 */
package com.valvirex.android.db.helper;

import android.content.Context;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.db.SystemTable;

/**
 * Holds the open databases: the shared nemoappsys.db, and the databases of the user who is logged
 * in (MasterDBHelper's active user). Opens them on first use.
 */
public class DBManager {

    private static Context context;

    private static MasterDBHelper masterDBHelper;

    private static UserDBHelper userDBHelper;

    private static NewsDBHelper newsDBHelper;

    /**
     * The user whose helpers are open; 0 until openUser first runs.
     */
    private static long userId;

    public static synchronized boolean hasInited() {
        return masterDBHelper != null;
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
        masterDBHelper = MasterDBHelper.getHelper(context);
        // Reopens the active user's databases at start-up; with no active user both user helpers
        // stay null.
        SystemTable activeUser = masterDBHelper.getActiveUser();
        if (activeUser != null) {
            openUser(activeUser.getUserId());
        }
    }

    public static synchronized MasterDBHelper getMasterDBHelper() {
        if (!hasInited()) {
            init(MobileApplication.getContext());
        }
        return masterDBHelper;
    }

    /**
     * The active user's database; null while nobody is logged in.
     */
    public static synchronized UserDBHelper getUserDBHelper() {
        // Called only to force init.
        getMasterDBHelper();
        return userDBHelper;
    }

    public static synchronized long getUserId() {
        return userId;
    }

    /**
     * Marks the user as logged in and switches to that user's databases.
     */
    public static synchronized void setUserLoggedIn(long loginUserId) {
        getMasterDBHelper().setUserLoggedIn(loginUserId);
        openUser(loginUserId);
    }

    /**
     * The user's news database, kept open: every call returns the same helper, so the helper's
     * reference count is taken once per user.
     */
    public static synchronized NewsDBHelper getNewsDBHelper(long newsUserId) {
        getMasterDBHelper();
        // Asking for another user's news switches the user database too: with user 1 open,
        // getNewsDBHelper(2) leaves getUserDBHelper returning user 2's helper.
        openUser(newsUserId);
        return newsDBHelper;
    }

    private static void openUser(long newUserId) {
        // Same user already open: the helpers are kept and nothing is opened again.
        if (userDBHelper != null && newUserId == userId) {
            return;
        }
        // The two helpers are always set together, so a non-null user helper means there is a news
        // helper to close as well.
        if (userDBHelper != null) {
            userDBHelper.close();
            newsDBHelper.close();
        }
        userId = newUserId;
        userDBHelper = new UserDBHelper(context, newUserId);
        newsDBHelper = NewsDBHelper.getHelper(context, newUserId);
    }
}
