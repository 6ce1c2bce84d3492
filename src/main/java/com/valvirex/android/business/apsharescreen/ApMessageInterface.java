/*
 * Four callbacks from the share presenter to its screen: each answer line as a message, connect
 * states, hotspot join failures and the socket opening.
 */
package com.valvirex.android.business.apsharescreen;

/**
 * What the screen share tells its screen. A state code is 11 while connecting, 3 when the device
 * has answered the connect, 1 when it pushes, 7 when it has stopped pushing and 9 for each
 * keep-alive answer; arg1 is 0 on success and anything else on failure.
 */
public interface ApMessageInterface {

    void callBackMessage(int stateType, String stateMessage);

    void updateConnectState(int arg1, int state);

    void onNotifyWifiConnectFailed(String cause);

    void onSocketStatus(boolean newStatus);
}
