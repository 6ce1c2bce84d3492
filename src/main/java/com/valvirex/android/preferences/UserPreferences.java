/*
 * Keeps the current user id and that user's news reading position in the "user" file. The id is
 * stored under a plain key; the other values are stored per user under key(name, userId).
 */
package com.valvirex.android.preferences;

/**
 * The current user's id, and per user the news state: the last message id and the time of the
 * last listed message.
 */
public class UserPreferences extends BasePreferences {

    private static UserPreferences instance;

    private UserPreferences() {
        super("user");
    }

    public static synchronized UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }

    public long getUserId() {
        // 0 when no user id is stored.
        return preferences.getLong("userId", 0L);
    }

    public void setUserId(long userId) {
        put("userId", userId);
    }

    /**
     * Where the user's news list was last read up to; null before the first read.
     */
    public String getTimeline(long userId) {
        return preferences.getString(key("timeline", userId), null);
    }

    public void setTimeline(long userId, String timeline) {
        put(key("timeline", userId), timeline);
    }

    public String getLastMsgId(long userId) {
        return preferences.getString(key("lastMsgId", userId), null);
    }

    /**
     * Takes the message id first and the user id second, unlike the other setters in this class.
     */
    public void setLastMsgId(String msgId, long userId) {
        put(key("lastMsgId", userId), msgId);
    }

    public long getLastMsgTime(long userId) {
        // 0 when no message time is stored for that user.
        return preferences.getLong(key("lastMsgTime", userId), 0L);
    }

    public void setLastMsgTime(long userId, long time) {
        put(key("lastMsgTime", userId), time);
    }
}
