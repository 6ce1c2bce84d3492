package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.preferences.TicketPreferences;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import server.CloudServer;

/**
 * The main screen's jobs after a password login, against the server replacement, with
 * NemoAppService bound as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ACCOUNT = "+86-13800000002";

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        new DatabaseAccessor().deleteLoginData();
        ApiManager.getInstance().setSecurityKey(null);
        server.stop();
    }

    /** Registers a user, logs in on the login screen and starts the screen it opens. */
    private MainActivity logIn() throws Exception {
        return start(logInIntent());
    }

    private LoginActivity login;

    private Intent logInIntent() throws Exception {
        AppLauncher.registerUser(server, ACCOUNT, "secret1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_account)).setText(ACCOUNT);
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_confirm_text).performClick();
        Intent main = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static MainActivity start(Intent main) throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.start(main);
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent menu(MainActivity activity, int id) throws InterruptedException {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        return AppLauncher.awaitNextStartedActivity(3000);
    }

    @Test
    public void tabsShowTheirData() throws Exception {
        MainActivity activity = logIn();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        settle();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.my_self_name)).getText().toString());
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            settle();
        }
    }

    @Test
    public void roomExtrasDialTheRoomAfterTheDelay() throws Exception {
        MainActivity activity = logIn();
        String number = activity.getAIDLService().getCloudMeetingRoom().getMeetingNumber();
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("roomNumber", number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(3, new DatabaseAccessor().queryCallRecordByNumber(number).getCallType());
    }

    @Test
    public void pushLinkTapSavesTheMissedCall() throws Exception {
        logIn();
        String message = new JSONObject().put("displayName", "Bob").put("callNumber", "700001")
                .put("callUri", "nemo:700001").put("callTime", 1000L).toString();
        String extra = new JSONObject().put("messageType", 1).put("message", message).toString();
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("oppush://com.jalrovik.push/notify_detail?extra="
                + Uri.encode(extra))).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        AppLauncher.start(tap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CallRecord missed = new DatabaseAccessor().queryCallRecordByNumber("700001");
        assertEquals("Bob", missed.getDisplayName());
        assertEquals(3, missed.getCallStatus());
    }

    @Test
    public void notificationReminderShowsAtMostWeekly() throws Exception {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity activity = logIn();
        DialogFragment reminder = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NotificationDialog");
        assertTrue(reminder.isVisible());
        reminder.dismissAllowingStateLoss();
        settle();
        activity.onPause();
        activity.onResume();
        settle();
        assertFalse(reminder.isVisible());
    }

    @Test
    public void voucherCheckAsksTheServerAndShowsNoTicketsToAnUnpaidUser() throws Exception {
        MainActivity activity = logIn();
        long userId = NetManager.getUserId();
        assertTrue(TicketPreferences.getInstance().getLastPromptTime(userId) > 0);
        assertFalse(TicketPreferences.getInstance().isValid(userId));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("priceTicketDialog"));
    }

    @Test
    public void menusOpenScanSearchAndNews() throws Exception {
        MainActivity activity = logIn();
        assertEquals("com.valvirex.android.activity.business.actions.ScanQrCodeActivity",
                menu(activity, R.id.action_item_scan).getComponent().getClassName());
        assertEquals("com.valvirex.android.activity.business.actions.SearchEnterpriseContactActivity",
                menu(activity, R.id.action_item_search).getComponent().getClassName());
        assertEquals("com.valvirex.android.enterprise.MessageNewsActivity",
                menu(activity, R.id.action_item_notification).getComponent().getClassName());
    }
}
