/*
 * Exercises MainActivity after a real password login against a fresh CloudServer, covering tabs,
 * badges, menus, pushes, reminders, network toasts and voucher dialogs. Each test starts the
 * server, points the app at it, binds NemoAppService and grants camera and microphone. tearDown
 * clears the stored login, the API security key and the ticket preferences, so no session or
 * prompt time reaches the next test. Most tests register, log in through logIn or logInOnly, start
 * the intent the login returns and then settle. Screens that the activity starts are fetched with
 * AppLauncher.awaitNextStartedActivity and a timeout, and a null result means nothing was started.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.HashUtils;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.preferences.TicketPreferences;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.util.JsonUtils;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.PriceTicketsDialog;

import java.time.Duration;
import java.util.Map;


import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        // These are granted before any screen starts, so no test stops at a runtime request for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Without this, the stored login would make the next test's launcher treat the user as
        // still logged in.
        new DatabaseAccessor().deleteLoginData();
        // The security key lives on the ApiManager singleton, which outlives the test, so it is
        // reset here.
        ApiManager.getInstance().setSecurityKey(null);
        // the preferences singleton outlives the test's application: the next user would be asked
        // no sooner than a week later
        TicketPreferences.getInstance().reset();
        server.stop();
    }

    /** Registers a user, logs in from the app's start and starts the screen the login opens. */
    private MainActivity logIn() throws Exception {
        return start(logInIntent());
    }

    private Intent logInIntent() throws Exception {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        // Registering is kept apart from logInOnly so that tests can add server data, such as
        // devices, enterprises or vouchers, between registration and login.
        return logInOnly();
    }

    /** Logs the registered user in from the app's start; the intent of the screen it opens. */
    private static Intent logInOnly() throws Exception {
        Intent main = AppLauncher.logInIntent(ACCOUNT, "secret1");
        // The login must lead to MainActivity; any other screen fails here instead of at the cast
        // in start.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static MainActivity start(Intent main) throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.start(main);
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        // 50 rounds of idling plus a 20 ms sleep give about a second of real time, so results that
        // arrive off the main thread can post back before the test checks the screen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent menu(MainActivity activity, int id) throws InterruptedException {
        // Calls the handler directly with a fake item that carries only the id, then waits up to 3
        // s. The contacts item gives null, since it starts no screen.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        return AppLauncher.awaitNextStartedActivity(3000);
    }

    /** Taps a push notification as the push service opens it: the launcher screen with its link. */
    private static void tapPush(int messageType, JSONObject message) throws Exception {
        // The push payload is a JSON object whose message field is itself a JSON string. The whole
        // payload is URL-encoded into the extra query parameter of an oppush link aimed at
        // SplashActivity.
        String extra = new JSONObject().put("messageType", messageType).put("message", message.toString()).toString();
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("oppush://com.jalrovik.push/notify_detail?extra="
                + Uri.encode(extra))).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        AppLauncher.start(tap);
        // idleFor advances the looper clock by 300 ms, so the launcher screen's delayed handlers
        // run before the test checks their effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The badge the tab bar shows on a tab, or null when it shows none. */
    private static TextView badge(MainActivity activity, int tab) {
        // Each child of the indicator is one tab, and its index matches the pager item the tests
        // switch to.
        ViewGroup indicator = activity.findViewById(R.id.indicator);
        return shownBadge(indicator.getChildAt(tab));
    }

    /** The badge shown on the bell of the main menu, or null when it shows none. */
    private static TextView bellBadge(MainActivity activity) {
        // The private notificationItem field is read by reflection; its action view holds the bell
        // together with its badge.
        MenuItem bell = ReflectionHelpers.getField(activity, "notificationItem");
        return shownBadge(bell.getActionView());
    }

    private static TextView shownBadge(View view) {
        // A BadgeView counts only while VISIBLE; a hidden one gives null, and its children are not
        // searched.
        if (view instanceof BadgeView) {
            return view.getVisibility() == View.VISIBLE ? (TextView) view : null;
        }
        // This is a depth-first search that ends at once on a leaf that is neither a badge nor a
        // group; the first visible badge found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView badge = shownBadge(((ViewGroup) view).getChildAt(i));
            if (badge != null) {
                return badge;
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirDataAndTheCallsTabClearsItsBadge() throws Exception {
        Intent main = logInIntent();
        // The missed-call push is tapped after the login but before MainActivity starts, so the
        // calls tab opens with Carl's record already listed.
        tapPush(1, new JSONObject().put("displayName", "Carl").put("callNumber", "700002")
                .put("callUri", "nemo:700002").put("callTime", 2000L));
        MainActivity activity = start(main);
        ListView recents = activity.findViewById(R.id.main_fragment_recents);
        int unread = 0;
        boolean listed = false;
        for (int i = 0; i < recents.getAdapter().getCount(); i++) {
            CallRecord record = (CallRecord) recents.getAdapter().getItem(i);
            // The read flags are summed as a count, so the badge must show exactly the number of
            // records whose flag is 1.
            unread += record.getHasRead();
            listed |= "Carl".equals(record.getDisplayName());
        }
        assertTrue(listed);
        assertEquals(String.valueOf(unread), badge(activity, 0).getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        // The test visits tab 3, where the profile name is checked, and then returns to tab 0.
        // That return is what clears the calls badge.
        pager.setCurrentItem(3);
        settle();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.my_self_name)).getText().toString());
        pager.setCurrentItem(0);
        settle();
        assertNull(badge(activity, 0));
        // Viewing the tab also writes back: the stored record for 700002 now has 0 as its read
        // flag.
        assertEquals(0, new DatabaseAccessor().queryCallRecordByNumber("700002").getHasRead());
    }

    @Test
    public void albumsTabListsTheUsersDevicesAndClearsItsBadge() throws Exception {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        // The device and its two album records are added before login, so the first load already
        // sees them.
        long device = server.addDevice(ACCOUNT, "Living room");
        server.addAlbumRecord(device, "Birthday");
        server.addAlbumRecord(device, "Dinner");
        MainActivity activity = start(logInOnly());
        assertNotNull(badge(activity, 2));
        // The service counts two unread albums, yet the list below shows a single row, because the
        // rows are per device and not per album.
        assertEquals(2, activity.getAIDLService().countUnreadFamilyAlbums());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        ListView albums = activity.findViewById(R.id.circle_album_list);
        assertEquals(1, albums.getAdapter().getCount());
        assertEquals("Living room", ((Map<?, ?>) albums.getAdapter().getItem(0)).get("name"));
        assertNull(badge(activity, 2));
    }

    /** Registers the user, who then creates an enterprise from another client. */
    private void registerWithAnEnterprise() throws Exception {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        // Logs in as a second session straight through ApiManager, as another client would, only
        // to get a security key for creating the enterprise. The key is cleared again afterwards,
        // so the app's own login starts without it.
        LoginResponse session = JsonUtils.fromJson(JsonUtils.toJson(ApiManager.getInstance().login("rflink",
                HashUtils.toRequestBody(new LoginParams(ACCOUNT, "secret1", "phone", "model", "15", "sn", 1)))
                .blockingFirst()), LoginResponse.class);
        ApiManager.getInstance().setSecurityKey(session.getSecurityKey());
        EnterpriseParams enterprise = new EnterpriseParams();
        enterprise.setName("Acme Works");
        ApiManager.getInstance().createEnterprise(HashUtils.toRequestBody(enterprise)).blockingFirst();
        ApiManager.getInstance().setSecurityKey(null);
    }

    @Test
    public void contactsTabAndSearchShowTheEnterprisesMembers() throws Exception {
        registerWithAnEnterprise();
        MainActivity activity = start(logInOnly());
        // Enterprise contacts arrive asynchronously, so up to 100 settle rounds, roughly 100 s at
        // most, wait until the service lists any.
        for (int i = 0; i < 100 && activity.getAIDLService().listEnterpriseContactsAll().isEmpty(); i++) {
            settle();
        }
        MenuItem searchItem = ReflectionHelpers.getField(activity, "searchItem");
        // The search item stays hidden on the starting tab and must be visible once the contacts
        // tab, item 1, is selected.
        assertFalse(searchItem.isVisible());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ListView contacts = activity.findViewById(R.id.contact_fragment_list);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Ann", ((Map<?, ?>) contacts.getAdapter().getItem(0)).get("name"));

        assertTrue(searchItem.isVisible());
        Activity search = AppLauncher.start(menu(activity, R.id.action_item_search));
        settle();
        ListView found = search.findViewById(R.id.search_contact_list);
        ((EditText) search.findViewById(R.id.search_contact_input)).setText("Zed");
        // The adapter filters as the input text changes, so counts are read right after setText. A
        // matching row is the name, two spaces and then the account.
        assertEquals(0, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.search_contact_input)).setText("An");
        assertEquals("Ann  " + ACCOUNT, found.getAdapter().getItem(0));
    }

    @Test
    public void newsPushIsSavedAndListedUnderTheBellWhoseBadgeClearsOnceRead() throws Exception {
        Intent main = logInIntent();
        tapPush(38, new JSONObject().put("msgId", "n-1").put("msgType", 1).put("msgTitle", "Maintenance tonight")
                .put("msgDesc", "From 22:00").put("timestamp", System.currentTimeMillis()));
        // Builds the activity here rather than through start, keeping the controller so that the
        // same screen can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        settle();
        MainActivity activity = screen.get();
        // The saved news item shows as an unread count of 1 on the bell.
        assertEquals("1", bellBadge(activity).getText().toString());
        Intent news = menu(activity, R.id.action_item_notification);
        RecyclerView list = AppLauncher.start(news).findViewById(R.id.message_recycle);
        settle();
        // A RecyclerView has no child views until it is measured and laid out, so an exact 1080 by
        // 1920 pass makes the first row exist for the title check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Maintenance tonight",
                ((TextView) list.getChildAt(0).findViewById(R.id.message_news_title)).getText().toString());
        // Pause and resume stand in for coming back from the news list, after which the bell must
        // show no badge.
        screen.pause().resume();
        assertNull(bellBadge(activity));
    }

    @Test
    public void aScheduledMeetingIsRemindedWhenItStarts() throws Exception {
        MainActivity activity = logIn();
        ScheduleMeetingParams meeting = new ScheduleMeetingParams();
        meeting.setConferenceNumber(activity.getAIDLService().getCloudMeetingRoom().getMeetingNumber());
        meeting.setTitle("Design review");
        // The start is one second ahead, so the reminder falls due soon after scheduling, and an
        // end an hour later keeps the meeting open.
        meeting.setStartTime(System.currentTimeMillis() + 1000);
        meeting.setEndTime(System.currentTimeMillis() + 3600000);
        activity.getAIDLService().scheduleMeeting("token", NetManager.getUserId(), meeting);
        DialogFragment prompt = null;
        // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep. If the dialog never
        // appears, prompt stays null and the getDialog call below fails.
        for (int i = 0; i < 100 && prompt == null; i++) {
            // the reminder waits on the app's clock, which the looper moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NemoPromptDialog.TAG);
        }
        TextView message = prompt.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Design review"));
    }

    @Test
    public void pushExtrasOnTheMainScreenOpenTheLinkedPage() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/pages/spring";
        // The pushed link id comes from the server, and the extras ride on the login intent, so
        // MainActivity finds them on its first start.
        Intent main = logInIntent().putExtra("key_link_Id", server.publishPushedLink(url))
                .putExtra("service-type", "call").putExtra("token", "push-token");
        start(main);
        // One second of looper time lets delayed handling run before the test waits up to 10 s for
        // the web page screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent page = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("webpageactivity.key.url"));
    }

    @Test
    public void theServersOperationShowsAsALayerWhileItRuns() throws Exception {
        long now = System.currentTimeMillis();
        // The operation window opened a minute ago and closes in an hour, so it is running at
        // login.
        server.publishOperation("file:///spring.png", now - 60000, now + 3600000);
        logIn();
        Dialog layer = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = dialog.findViewById(android.R.id.content);
            // A layer is recognised by the first child of the dialog content being a FrameLayout;
            // if several match, the last showing one is kept.
            if (dialog.isShowing() && ((ViewGroup) content).getChildAt(0) instanceof FrameLayout) {
                layer = dialog;
            }
        }
        assertTrue(layer != null);
    }

    /** The phone's network becomes the given one (null: none), as Android tells the app. */
    private static void network(Integer type) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Passing null clears the active network. Otherwise a connected, available NetworkInfo of
        // the given type is set, and the broadcast tells registered receivers about the change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static boolean toasted(int text) {
        // Only the latest toast is compared, so each check has to come right after the step that
        // should show it.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMobileNetworkIsToldOnStartAndOnASwitch() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        logIn();
        assertTrue(toasted(R.string.network_switch_mobile));

        int shown = ShadowToast.shownToastCount();
        network(ConnectivityManager.TYPE_WIFI);
        // Switching to Wi-Fi must add no toast, so the count is compared here instead of the
        // latest text.
        assertEquals(shown, ShadowToast.shownToastCount());
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertTrue(toasted(R.string.network_switch_mobile));
    }

    @Test
    public void aLostNetworkIsAlertedOnTheScreenShown() throws Exception {
        // Starts the launcher screen and then whichever screen it opens, without any login, so the
        // alert is checked on that screen and not on MainActivity.
        AppLauncher.start(AppLauncher.launcherIntent());
        AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        network(null);
        assertTrue(toasted(R.string.no_network_toast));
    }

    @Test
    public void roomExtrasDialTheRoomAfterTheDelay() throws Exception {
        MainActivity activity = logIn();
        String number = activity.getAIDLService().getCloudMeetingRoom().getMeetingNumber();
        // onNewIntent is called directly with the user's own room number, and two seconds of
        // looper time cover the delay before dialling.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("roomNumber", number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        // Dialling also stores a call record for the room number, which is looked up here.
        assertEquals(3, new DatabaseAccessor().queryCallRecordByNumber(number).getCallType());
    }

    @Test
    public void pushLinkTapSavesTheMissedCall() throws Exception {
        logIn();
        tapPush(1, new JSONObject().put("displayName", "Bob").put("callNumber", "700001")
                .put("callUri", "nemo:700001").put("callTime", 1000L));
        // The missed call must already be in the local database once tapPush's 300 ms idle ends.
        CallRecord missed = new DatabaseAccessor().queryCallRecordByNumber("700001");
        assertEquals("Bob", missed.getDisplayName());
        assertEquals(3, missed.getCallStatus());
    }

    @Test
    public void notificationReminderShowsAtMostWeekly() throws Exception {
        // Notifications are reported as off before login, which is what should bring up the
        // reminder.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity activity = logIn();
        DialogFragment reminder = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NotificationDialog");
        assertTrue(reminder.isVisible());
        reminder.dismissAllowingStateLoss();
        settle();
        // Pausing and resuming within the same week runs the screen's checks again, and the
        // dismissed reminder must stay hidden.
        activity.onPause();
        activity.onResume();
        settle();
        assertFalse(reminder.isVisible());
    }

    @Test
    public void voucherCheckAsksTheServerAndShowsNoTicketsToAnUnpaidUser() throws Exception {
        MainActivity activity = logIn();
        long userId = NetManager.getUserId();
        // A recorded prompt time shows that the server was asked; an invalid ticket state and no
        // dialog mean an unpaid user sees nothing.
        assertTrue(TicketPreferences.getInstance().getLastPromptTime(userId) > 0);
        assertFalse(TicketPreferences.getInstance().isValid(userId));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("priceTicketDialog"));
    }

    @Test
    public void aGrantedVoucherIsOfferedForAnEnterpriseToCreate() throws Exception {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        server.grantVoucher(ACCOUNT, "Company voucher", 480);
        MainActivity activity = start(logInOnly());
        PriceTicketsDialog tickets = (PriceTicketsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("priceTicketDialog");
        assertTrue(tickets.isVisible());
        tickets.getDialog().findViewById(R.id.bt_tickets).performClick();
        Intent create = AppLauncher.awaitNextStartedActivity(3000);
        assertEquals(CreateEnterpriseActivity.class.getName(), create.getComponent().getClassName());
        // This user has no enterprise yet, so the ticket button leads to creating one, marked as
        // coming from tickets.
        assertEquals(CreateEnterpriseActivity.EXTRA_TICKETS, create.getStringExtra(MainActivity.EXTRA_INTENT_FROM));
    }

    @Test
    public void aGrantedVoucherOfAnEnterpriseUserOpensTheVoucherPage() throws Exception {
        registerWithAnEnterprise();
        server.grantVoucher(ACCOUNT, "Company voucher", 360);
        MainActivity activity = start(logInOnly());
        PriceTicketsDialog tickets = (PriceTicketsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("priceTicketDialog");
        tickets.getDialog().findViewById(R.id.bt_tickets).performClick();
        String url = AppLauncher.awaitNextStartedActivity(3000).getStringExtra("webpageactivity.key.url");
        // For an enterprise member the same button opens the voucher page on the test server, with
        // the session's security key in the query. The URL is the failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/page/voucher?securityKey="));
    }

    @Test
    public void menusOpenScanNewsAndContacts() throws Exception {
        MainActivity activity = logIn();
        assertEquals("com.valvirex.android.activity.business.actions.ScanQrCodeActivity",
                menu(activity, R.id.action_item_scan).getComponent().getClassName());
        assertEquals("com.valvirex.android.enterprise.MessageNewsActivity",
                menu(activity, R.id.action_item_notification).getComponent().getClassName());
        // The contacts item starts no screen; it only moves the pager to item 1.
        assertNull(menu(activity, R.id.action_item_contact));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
