package com.valvirex.android.business;

/**
 * Hands a business result on to the screens as a message with a Msg code; the service that runs
 * the business jobs implements it.
 */
public interface BusinessModuleProcessor {

    void sendMessage(int what, Object obj);
}
