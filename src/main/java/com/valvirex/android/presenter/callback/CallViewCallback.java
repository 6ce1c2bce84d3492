/*
 * The call presenter uses it to report an incoming call, pass the call index and ask about the
 * screen's shape.
 */
package com.valvirex.android.presenter.callback;

/**
 * What the call presenter tells its screen, and asks of it.
 */
public interface CallViewCallback {

    void onIncomingCall();

    void setCallIndex(int callIndex);

    /**
     * Whether the screen is wider than it is high.
     */
    boolean isBeamWidth();
}
