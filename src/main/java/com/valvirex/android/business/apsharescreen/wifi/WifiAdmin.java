/*
 * Adds and enables the hotspot in addNetwork, then starts two waiters that share the receiver and
 * timer fields: a receiver for network-state broadcasts and a one-shot Timer. Whichever fires
 * first calls stopWaiting, which cancels the timer and unregisters the receiver, then reports
 * through the matching abstract callback. A new addNetwork or destroy also runs stopWaiting, so a
 * pending wait is dropped before its fields are replaced. The smaller methods read the current
 * connection's SSID, state and address.
 */
package com.valvirex.android.business.apsharescreen.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Joins a hotspot through Android's WifiManager and tells whether it was joined in time. The
 * subclass registers the receiver and hears the result.
 */
public abstract class WifiAdmin {

    private static final String TAG = "WifiAdmin";

    private final WifiManager wifiManager;

    /**
     * The SSID being joined, without quotes; the receiver compares it with getSSID and both
     * callbacks report it.
     */
    private String apSSID;

    /**
     * Set by addNetwork and cleared by stopTimer, so it is non-null only while a timeout is
     * pending.
     */
    private Timer timer;

    /**
     * Set by addNetwork and cleared by stopWaiting; non-null only while this object has a receiver
     * registered.
     */
    private BroadcastReceiver receiver;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Called by stopWaiting with the receiver that myRegisterReceiver was given.
     */
    public abstract void myUnregisterReceiver(BroadcastReceiver receiver);

    /**
     * Called by addNetwork with a filter for NETWORK_STATE_CHANGED_ACTION; the returned Intent is
     * not used.
     */
    public abstract Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter);

    /**
     * Called from the receiver once the connected network's SSID equals apSSID, after the wait has
     * been stopped.
     */
    public abstract void onNotifyWifiConnected(String ssid);

    /**
     * Called on the calling thread when the network cannot be added or enabled, or on the Timer's
     * thread when the timeout passes first.
     */
    public abstract void onNotifyWifiConnectFailed(String ssid);

    /**
     * The ordinal of the Wi-Fi network's detailed state: 5 (CONNECTED) once it is connected.
     */
    public int isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no Wi-Fi NetworkInfo the state counts as IDLE, so callers always get an ordinal to
        // compare.
        return (info == null ? NetworkInfo.DetailedState.IDLE : info.getDetailedState()).ordinal();
    }

    /**
     * The SSID of the network Wi-Fi is on, without quotes.
     */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Removes every double quote, so "\"ap1\"" becomes ap1 and can equal apSSID.
        return info == null ? null : info.getSSID().replace("\"", "");
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setApSSID(String ssid) {
        apSSID = ssid;
    }

    public void openWifi() {
        // Only asks for Wi-Fi when it is off; the call returns without waiting for Wi-Fi to come
        // up.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void disconnect() {
        wifiManager.disconnect();
    }

    /**
     * Adds the hotspot (WPA with a key, open without), joins it and waits timeoutSeconds for
     * Android to report it connected.
     */
    public synchronized void addNetwork(String ssid, String preSharedKey, int timeoutSeconds) {
        // Recorded first, so the failure path and both waiters report this SSID.
        setApSSID(ssid);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID in double quotes, e.g. ap1 becomes "ap1".
        config.SSID = "\"" + ssid + "\"";
        // isEmpty treats null and "" alike: either gives an open network with no key management.
        if (TextUtils.isEmpty(preSharedKey)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + preSharedKey + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        L.i(TAG, "addNetwork ssid=" + ssid + ",networkId=" + networkId);
        // addNetwork returns -1 on failure; in both failing cases no receiver or timer is set up.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            onNotifyWifiConnectFailed(ssid);
            return;
        }
        // Ends any earlier call's wait before its fields are overwritten, so its receiver is
        // unregistered and its timer cancelled.
        stopWaiting();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Every network-state broadcast arrives here; only one that is connected while the
                // current SSID is apSSID ends the wait.
                if (info != null && info.isConnected() && apSSID.equals(getSSID())) {
                    stopWaiting();
                    onNotifyWifiConnected(apSSID);
                }
            }
        };
        myRegisterReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // A new Timer, and so a new thread, per call; stopTimer cancels it.
        timer = new Timer();
        // timeoutSeconds * 1000L multiplies in long, e.g. 30 gives 30000 ms with no int overflow.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; stopWaiting is synchronized like addNetwork, so it
                // does not overlap a call that is setting the fields up.
                stopWaiting();
                onNotifyWifiConnectFailed(apSSID);
            }
        }, timeoutSeconds * 1000L);
        // Asked for only after the receiver and timer are in place.
        wifiManager.reconnect();
    }

    /**
     * The address Wi-Fi gave this device, as a.b.c.d.
     */
    public String getLocalIP() {
        // The address comes as an int with the first octet in the low byte.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // Masking with 0xff keeps each octet in 0 to 255 despite the sign-extending shift, e.g.
        // 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * Cancels only the timeout; the receiver stays registered.
     */
    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void destroy() {
        stopWaiting();
    }

    /**
     * Does nothing for fields already null, so calling it again after a wait has ended has no
     * effect.
     */
    private synchronized void stopWaiting() {
        stopTimer();
        if (receiver != null) {
            myUnregisterReceiver(receiver);
            receiver = null;
        }
    }
}
