/*
 * Contract that a call screen implements to switch between call stages; the Bundle arguments carry
 * the call's details in keys chosen by the caller.
 */
package com.valvirex.android.call.presenter;

import android.os.Bundle;

/**
 * The parts of the call screen that show the call's stage: dialling, ringing, in the call.
 */
public interface CallView {

    void showOngoingCall();

    void showOutgoingCall(Bundle extras);

    void showIncomingCall(Bundle bundle);

    void updateIncomingBundle(Bundle bundle);

    void showIncomingCallPrompt(Bundle bundle);

    void setIncomingCallVisible(boolean visible);

    void showInCallView();
}
