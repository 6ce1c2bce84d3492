/*
 * Keeps reminder times and per-user flags in the "reminder" file through one lazily created
 * instance; the times are stored as longs, with 0 meaning none recorded.
 */
package com.valvirex.android.preferences;

/**
 * When reminders were last shown, and per user what the web pages offer.
 */
public class ReminderPreferences extends BasePreferences {

    private static ReminderPreferences instance;

    private ReminderPreferences() {
        super("reminder");
    }

    public static synchronized ReminderPreferences getInstance() {
        if (instance == null) {
            instance = new ReminderPreferences();
        }
        return instance;
    }

    public long getLastShowGrantTime() {
        // 0 when no grant reminder has been shown.
        return preferences.getLong("lastShowGrantTime", 0L);
    }

    public void setLastShowGrantTime(long time) {
        put("lastShowGrantTime", time);
    }

    public void setNotificationPromptTime(long time) {
        put("notificationPromptTime", time);
    }

    public void setVoucherUser(long userId, boolean voucherUser) {
        // Per-user key, e.g. "voucherUser_42" for user 42.
        put(key("voucherUser", userId), voucherUser);
    }

    public boolean isDisplayEnterpriseResource(long userId) {
        // False when no value is stored for that user.
        return preferences.getBoolean(key("displayEnterpriseResource", userId), false);
    }
}
