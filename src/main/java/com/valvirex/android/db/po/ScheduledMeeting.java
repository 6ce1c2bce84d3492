/*
 * Read-only holder of a meeting's title and its start and end times as millisecond longs.
 */
package com.valvirex.android.db.po;

/**
 * A scheduled meeting as the server announces it; times in milliseconds.
 */
public class ScheduledMeeting {

    private String title;

    private long startTime;

    private long endTime;

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
