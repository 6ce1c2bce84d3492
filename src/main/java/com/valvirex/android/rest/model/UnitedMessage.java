/*
 * Wraps one list entry. Nothing here stops both fields being set or both being null, so callers
 * check each one for null.
 */
package com.valvirex.android.rest.model;

import com.valvirex.android.db.po.ScheduledMeeting;

/**
 * One entry of the user's message list: a notification or a scheduled meeting.
 */
public class UnitedMessage {

    private Notification notification;

    private ScheduledMeeting scheduledMeeting;

    public Notification getNotification() {
        return notification;
    }

    public ScheduledMeeting getScheduledMeeting() {
        return scheduledMeeting;
    }
}
