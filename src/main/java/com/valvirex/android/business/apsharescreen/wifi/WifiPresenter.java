/*
 * Wraps a WifiAdmin subclass built on the given Context: its receiver registration calls go to
 * that Context, and its connect-success and connect-failure callbacks go to an optional
 * WifiStatusInterface listener. openAndConnectWifiAp uses the radio state and current SSID to
 * choose one of three outcomes: report success, ask the listener to check its socket, or start a
 * new connection through connectToAp. The methods that guard on mWifiAdmin are synchronized on
 * this presenter. After destroy clears mWifiAdmin, those methods return without doing anything.
 */
package com.valvirex.android.business.apsharescreen.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.util.Log;

public class WifiPresenter {
	private static final String TAG = "WifiPresenter";
	private Context mContext;
	private WifiAdmin mWifiAdmin;
	private WifiStatusInterface wifiStatusInterface;


	public WifiPresenter(Context context) {
		this.mContext = context;
		// Receivers are registered on mContext. myRegisterReceiver returns null rather than the
		// Intent that registerReceiver yields.
		mWifiAdmin = new WifiAdmin(mContext){
			@Override
			public void myUnregisterReceiver(BroadcastReceiver receiver) {
				mContext.unregisterReceiver(receiver);
			}

			@Override
			public Intent myRegisterReceiver(BroadcastReceiver receiver,
					IntentFilter filter) {
				mContext.registerReceiver(receiver, filter);
				return null;
			}

			@Override
			public void onNotifyWifiConnected(String ssid) {
				Log.v(TAG, "have connected success! ssid=" + ssid);
				// Callbacks that arrive before setWifiStatusInterface is called are logged and
				// then dropped.
				if (wifiStatusInterface != null) {
					wifiStatusInterface.onNotifyWifiConnected(ssid);
				}
			}

			@Override
			public void onNotifyWifiConnectFailed(String ssid) {
				Log.v(TAG, "have connected failed! ssid=" + ssid);
				if (wifiStatusInterface != null) {
					wifiStatusInterface.onNotifyWifiConnectFailed(ssid);
				}
			}
		};
	}

	/**
	 * 连接wifi
	 * @param isCheck true 如果当前已经连接上的ap和想要连接的ap不一样，则只检查socket连接
	 * @param wifiname
	 * @param preSharedKey
	 */
	public synchronized void openAndConnectWifiAp(boolean isCheck, String wifiname, String preSharedKey) {
		if (mWifiAdmin == null) {
			return;
		}

		int status = mWifiAdmin.isWifiConnected(mContext);
		L.i(TAG, "openAndConnectWifiAp isCheck=" + isCheck + ",status=" + status + ",wifiname=" + wifiname + ",mWifiAdmin.getSSID()=" + mWifiAdmin.getSSID() + ",mWifiAdmin.isWifiEnabled()=" + mWifiAdmin.isWifiEnabled());
		// When the radio is off, a connection is started whatever isCheck and status are.
		if (!mWifiAdmin.isWifiEnabled()) {// Wifi 未打开。
			connectToAp(wifiname, preSharedKey);
		} else if (status == 5) {// WIFI 已经连接了
			// The comparison is exact and case-sensitive. On a match, setApSSID records the name
			// and success is reported at once, with no reconnect.
			if (mWifiAdmin.getSSID().equals(wifiname)) {// 但和设置的WIFIAp一直
				mWifiAdmin.setApSSID(wifiname);
				if (wifiStatusInterface != null) {
					wifiStatusInterface.onNotifyWifiConnected(wifiname);
				}
			} else {
				// wifi名不同
				if (!isCheck) {
					connectToAp(wifiname, preSharedKey);
				} else {
					// 仅检查socket连接
					if (wifiStatusInterface != null) {
						wifiStatusInterface.checkConnectSocket();
					}
				}
			}
		} else {
			// With the radio on, any status other than 5 also leads to a fresh connection.
			connectToAp(wifiname, preSharedKey);
		}
	}

	/**
	 * 连接wifi
	 * @param ssid
	 * @param preSharedKey
	 */
	public synchronized void connectToAp(String ssid, String preSharedKey) {
		if (mWifiAdmin == null) {
			return;
		}
		// The order matters: enable the radio, drop the current link, then add and join the
		// requested network. The 19 is passed to addNetwork unchanged.
		mWifiAdmin.openWifi();
		mWifiAdmin.disconnect();
		mWifiAdmin.addNetwork(ssid, preSharedKey, 19);
	}

	public String getIpAddress() {
		return mWifiAdmin.getLocalIP();
	}

	public WifiStatusInterface getWifiStatusInterface() {
		return wifiStatusInterface;
	}

	public void setWifiStatusInterface(WifiStatusInterface wifiStatusInterface) {
		this.wifiStatusInterface = wifiStatusInterface;
	}

	public synchronized void stopTimer() {
		if (mWifiAdmin != null) {
			mWifiAdmin.stopTimer();
		}
	}

	/**
	 * Synchronized, so it cannot interleave with a connect in progress. After this, mWifiAdmin is
	 * null.
	 */
	public synchronized void destroy(){
		if(mWifiAdmin != null){
			mWifiAdmin.destroy();
			mWifiAdmin=null;
		}
	}
}
