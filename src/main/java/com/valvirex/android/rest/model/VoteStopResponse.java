/*
 * Holds a vote's type and end time. Only getters exist, so the fields are filled reflectively.
 */
package com.valvirex.android.rest.model;

/**
 * The end of a vote in a meeting.
 */
public class VoteStopResponse {

    /**
     * 2 sign-in, 3 questionnaire.
     */
    private int voteType;

    private long endUtcTime;

    public int getVoteType() {
        return voteType;
    }

    public long getEndUtcTime() {
        return endUtcTime;
    }
}
