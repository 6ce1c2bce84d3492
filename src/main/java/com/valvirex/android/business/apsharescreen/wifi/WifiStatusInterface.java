/*
 * Callbacks for the outcome of joining a hotspot, each given the SSID concerned, plus a socket
 * fallback.
 */
package com.valvirex.android.business.apsharescreen.wifi;

/**
 * Hears how joining the device's hotspot went.
 */
public interface WifiStatusInterface {

    void onNotifyWifiConnected(String ssid);

    void onNotifyWifiConnectFailed(String ssid);

    /** Wi-Fi is on another network: only the device's socket is to be tried. */
    void checkConnectSocket();
}
