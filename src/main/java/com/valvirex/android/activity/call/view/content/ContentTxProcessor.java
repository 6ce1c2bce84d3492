/*
 * Holds the user id handed in through setUserId; nothing else is stored.
 */
package com.valvirex.android.activity.call.view.content;

/**
 * The content (shared screen) sent to the meeting, for the logged-in user.
 */
public class ContentTxProcessor {

    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
