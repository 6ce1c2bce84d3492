/*
 * One-method callback that receives a meeting number as a string.
 */
package com.valvirex.android.call.presenter;

/**
 * Hears the meeting number of an incoming meeting call.
 */
public interface ConferenceListener {

    void onConferenceNo(String conferenceNo);
}
