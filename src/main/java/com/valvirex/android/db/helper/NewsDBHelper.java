/*
 * Stores one user's news messages in its own SQLite file named from the user id, through an
 * ORMLite DAO for MessageData. As with the system helper, getHelper hands out one shared instance
 * and counts its callers, and close tears it down when the count reaches zero. Most query and
 * change methods go through getMessageDao and swallow SQLException. On failure, writes only print
 * the stack trace, lists and lookups come back null, the count returns 0, and the existence check
 * returns false.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.rest.model.MessageData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * A stored database older than this is rebuilt by onUpgrade, which drops the message table, so
     * stored messages are lost on upgrade.
     */
    private static final int DB_VERSION = 140;

    private static final String DB_SUFFIX = "_news_db.db";

    private static String TAG = "NewsDBHelper";

    /**
     * One instance for the whole process, bound to the user id of the first getHelper call after
     * the last full close.
     */
    private static NewsDBHelper helper;

    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private Dao<MessageData, Long> mMessageDao;

    @Override public synchronized void onCreate(SQLiteDatabase database,
                                                ConnectionSource connectionSource) {
        try {
            L.i(TAG, "onCreate: ");
            TableUtils.createTable(connectionSource, MessageData.class);
        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          final int oldVersion, final int newVersion) {
        L.i("upgrade database from version " + oldVersion + " to new " + newVersion);
        try {
            // Dropping with ignore-errors set to true lets a missing table pass. onCreate then
            // recreates the table empty.
            TableUtils.dropTable(connectionSource,MessageData.class,true);
            onCreate(database,connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user id picks the file only when no instance exists. While one is held, a call for
     * another user still returns the first user's helper.
     */
    public static synchronized NewsDBHelper getHelper(Context context,long userId) {
        if (helper == null) {
            helper = new NewsDBHelper(context,getUserNewsDbName(userId));
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    public NewsDBHelper(Context context,String newsDbName) {
        super(context, newsDbName, null, DB_VERSION);
    }

    /**
     * For user 42 this gives "42_news_db.db".
     */
    public static String getUserNewsDbName(long userId) {
        return userId + DB_SUFFIX;
    }


    public Dao<MessageData, Long> getMessageDao() {
        if (null == mMessageDao) {
            try {
                mMessageDao = getDao(MessageData.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return mMessageDao;
    }

    public void insertNewsMessage(MessageData messageData) {
        try {
            getMessageDao().create(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNewsMessage(MessageData msgObj) {
        try {
            getMessageDao().delete(msgObj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateNewsMessage(MessageData messageData) {
        try {
            getMessageDao().update(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MessageData> selectAllNewsMessage() {
        List<MessageData> messageDataList = null;
        try {
            messageDataList = getMessageDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageDataList;
    }

    public MessageData queryNewsMessageById(long id) {
        MessageData messageData = null;
        try {
            messageData = getMessageDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageData;
    }

    public int queryNewsMessageNoReadCount(boolean isRead) {
        try {
            // Counts by loading every matching message and taking the list size. Passing false
            // counts the unread ones.
            return getMessageDao().queryBuilder().where().eq("isRead", isRead).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public MessageData queryNewsMessageByMsgId(String msgId) {
        try {
            List<MessageData> list =
                    getMessageDao().queryBuilder().where().eq("msgId", msgId).query();
            // Returns the first match only; other rows with the same msgId are ignored.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<MessageData> queryNewsMessageNoReadList(boolean isRead) {
        try {
            return getMessageDao().queryBuilder().where().eq("isRead", isRead).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean queryHasMessage(long ts, String msgId) {
        try {
            // Both msgId and timestamp must match, so the same msgId with a different timestamp
            // reports false.
            List<MessageData> list = getMessageDao().queryBuilder().where().eq("msgId", msgId).and().eq("timestamp", ts).query();
            if (list != null && list.size() > 0) {
               return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<MessageData> queryNewsMessageByUserId(long userId) {
        try {
            return getMessageDao().queryBuilder().where().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteNewsMessageById(long id) {
        try {
            getMessageDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNewsMessageList(List<MessageData> messageDataList) {
        try {
            getMessageDao().delete(messageDataList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one row per DAO call, unlike deleteNewsMessageList, which passes the whole list in a
     * single call. An exception on one row is printed and the loop goes on.
     */
    public void deleteNewsMessage(List<MessageData> msgList) {
        for (MessageData messageData : msgList) {
            deleteNewsMessage(messageData);
        }
    }

    public void deleteNewsMessageAll() {
        try {
            // A delete builder with no where clause removes every row.
            getMessageDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void cleanTable() {
        try {
            // Clears the rows through the connection source directly, without going through the
            // cached DAO.
            TableUtils.clearTable(getConnectionSource(), MessageData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only the cached DAO and the static reference. The underlying connection stays open
     * until close calls super.close.
     */
    public synchronized void resetTable() {
        mMessageDao = null;
        helper = null;
        L.i(TAG, "database close ");
    }

    @Override
    public void close() {
        // The static reference is cleared before closing, so a getHelper after this point builds a
        // fresh instance. getHelper holds the same lock.
        synchronized (NewsDBHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                resetTable();
                super.close();
            }
        }
    }


}
