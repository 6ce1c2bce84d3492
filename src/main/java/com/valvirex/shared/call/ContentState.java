/*
 * Two content states: idle or receiving.
 */
package com.valvirex.shared.call;

/**
 * Whether content (a shared screen) is being received in a call.
 */
public enum ContentState {
    CONTENT_STATE_IDLE,
    CONTENT_STATE_RECEIVING
}
