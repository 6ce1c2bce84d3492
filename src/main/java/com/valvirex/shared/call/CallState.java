/*
 * Three call states, from connecting through connected to disconnected.
 */
package com.valvirex.shared.call;

/**
 * The state of a call as the engine reports it (Bundle key "state", serialized).
 */
public enum CallState {
    CALL_STATE_CONNECTING,
    CALL_STATE_CONNECTED,
    CALL_STATE_DISCONNECTED
}
