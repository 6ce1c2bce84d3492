/*
 * Read-only holder of a meeting's start time as display text, its topic and its conference number,
 * unlike ScheduledMeeting's millisecond times.
 */
package com.valvirex.android.data;

/**
 * A scheduled meeting that a page asks to share.
 */
public class ShareContent {

    /**
     * As the page shows it.
     */
    private String startTime;

    private String topic;

    private String conferenceNumber;

    public String getStartTime() {
        return startTime;
    }

    public String getTopic() {
        return topic;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }
}
