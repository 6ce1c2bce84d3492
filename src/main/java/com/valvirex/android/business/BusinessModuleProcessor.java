/*
 * One method carries a message code and its payload out of the service.
 */
package com.valvirex.android.business;

/**
 * What sends the service's messages (codes of com.valvirex.shared.Msg) on to the bound screens;
 * the service implements it.
 */
public interface BusinessModuleProcessor {

    void sendMessage(int what, Object obj);
}
