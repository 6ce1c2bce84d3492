/*
 * Queries the Calendars provider for the first calendar id, inserts an event into that calendar,
 * then adds a ten-minute alert reminder tied to the new event. The order matters because the
 * reminder needs the event id parsed from the URI the first insert returns. A missing calendar, a
 * failed insert or a missing permission each end the call quietly with only a log line.
 */
package com.valvirex.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.log.L;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Puts a meeting into the device calendar, with a reminder before it starts.
 */
public final class CalendarReminderUtils {

    private static final String TAG = "CalendarReminderUtils";
    private static final int REMINDER_MINUTES = 10;

    private CalendarReminderUtils() {
    }

    /**
     * Adds the event to the first calendar on the device; the link text follows the description.
     * Does nothing when there is no calendar or the calendar permission is missing.
     */
    public static void addCalendarEvent(Context context, String title, String description, String link,
            long startMillis, long durationMillis) {
        try {
            long calendarId = firstCalendarId(context);
            // firstCalendarId gives -1 when the cursor is null or has no rows.
            if (calendarId < 0) {
                L.i(TAG, "no calendar on this device");
                return;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION,
                    link == null || link.isEmpty() ? description : description + "\n" + link);
            event.put(CalendarContract.Events.DTSTART, startMillis);
            // The end time is the start plus the duration, so a duration of 0 makes the event end
            // when it starts.
            event.put(CalendarContract.Events.DTEND, startMillis + durationMillis);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The provider needs a time zone on the event; the device default at insert time is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // A null URI means the event was not stored, so no reminder is added.
            if (eventUri == null) {
                return;
            }
            ContentValues reminder = new ContentValues();
            // The new event's row id is the last path segment of the returned URI.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (SecurityException e) {
            L.e(TAG, "no calendar permission", e);
        }
    }

    private static long firstCalendarId(Context context) {
        // try-with-resources closes the cursor and skips the close when the query returns null.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
