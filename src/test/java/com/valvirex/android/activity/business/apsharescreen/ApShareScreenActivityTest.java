package com.valvirex.android.activity.business.apsharescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.service.NemoAppService;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.ShareDevice;

@RunWith(RobolectricTestRunner.class)
public class ApShareScreenActivityTest {

    private ShareDevice device;

    private NemoAppService service;

    private ActivityController<ApShareScreenActivity> controller;

    private ApShareScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // The device has to be running before the intent is built, because its port goes into the
        // host extra.
        device = ShareDevice.start();
        service = AppLauncher.bindNemoAppService();
        // The first test later reports "device-ap" as the joined network, so the SSID extra and
        // that value must stay equal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApShareScreenActivity.class)
                .putExtra(ApShareScreenActivity.EXTRAS_WIFI_AP_SSID, "device-ap")
                .putExtra(ApShareScreenActivity.EXTRAS_WIFI_AP_PWD, "12345678")
                .putExtra(ApShareScreenActivity.EXTRAS_WIFI_AP_HOST, "127.0.0.1:" + device.getPort());
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test looks them up.
        controller = Robolectric.buildActivity(ApShareScreenActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken through the rest of its lifecycle before the device server is
        // stopped.
        controller.pause().stop().destroy();
        device.stop();
    }

    @Test
    public void joinsTheHotspotPushesTheScreenAndClosesWhenTheDeviceGoes() throws Exception {
        // Android reports the hotspot the screen asked for as joined
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID and address are set on the WifiInfo that the shadowed WifiManager hands out as
        // its connection info.
        shadowOf(wifiInfo).setSSID("device-ap");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.43.20"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, joined);
        // The NetworkInfo goes in as the broadcast extra and is also set on the
        // ConnectivityManager, so the activity sees the same CONNECTED Wi-Fi state from either
        // source.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));

        final Button button = activity.findViewById(R.id.btn_apshare);
        waitFor(shows(button, R.string.start_ap_sharescreen));
        assertEquals("192.168.43.20", device.getConnectedAddress());

        button.performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The start click launches an activity for a result, and nothing else runs to answer it,
        // so the test answers with RESULT_OK and an empty intent.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(shows(button, R.string.stop_ap_sharescreen));
        assertTrue(device.isPushing());

        button.performClick();
        waitFor(shows(button, R.string.start_ap_sharescreen));
        assertFalse(device.isPushing());

        // The device server is stopped while the screen is still open, and the screen is expected
        // to notice this and finish on its own.
        device.stop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void acceptingAnIncomingCallEndsTheShare() throws Exception {
        service.getCallEngine().raiseIncomingCall("7007@HARD", "Room 7", "7007");
        Intent ringing = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), ringing.getComponent().getClassName());
        // While the call screen is only ringing, the share screen must stay open; only accepting
        // the call ends it.
        assertFalse(activity.isFinishing());
        AppLauncher.start(ringing).findViewById(R.id.call_accept).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * contentEquals compares the resource string with the button's CharSequence without converting
     * either one first.
     */
    private Callable<Boolean> shows(final Button button, final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(text).contentEquals(button.getText());
            }
        };
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the main looper, so about 5 seconds in
     * all. Sleeping gives background threads time to work, and idling runs the tasks they posted
     * to the main thread. The closing assert checks the condition one last time, so a timeout
     * fails the test rather than returning quietly.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
