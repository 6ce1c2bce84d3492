/*
 * Exercises the invitation screen, reached through CreateEnterpriseActivity's invite button after
 * a WeChat login against the local CloudServer. The binder from NemoAppService is wrapped as
 * IServiceAIDL, and its outgoing messages land in a blocking queue that AppLauncher.next reads
 * until a wanted message, which the tests use to wait before acting. Shares go through share(),
 * which opens the share dialog from the menu and presses one target; room lists and failures are
 * injected by sending messages to the screen's Messenger through rooms() and reply(). Results are
 * read from started intents, the clipboard, the shadow content resolver's inserts, toasts and the
 * server's scheduled meetings.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.jalrovik.net.manager.ApiManager;
import com.valvirex.android.AppLauncher;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.shared.Msg;
import com.valvirex.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * Inviting to a meeting: the page offers the own or the enterprise room, schedules an enterprise
 * meeting on the server when the invitation is shared, sends the room's link from the server to
 * each share target, puts a timed meeting into the calendar and joins the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class InvitationActivityTest {

    /**
     * The account logged in by WeChat; the empty-room test closes this account's room on the
     * server.
     */
    private static final String PHONE = "+86-13800000088";

    /**
     * Filled by AppLauncher.messagesOf from the service; AppLauncher.next consumes messages until
     * the one it waits for.
     */
    private BlockingQueue<Message> messages;

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        // onBind returns the service's binder, which asInterface wraps for calls in the test's own
        // process.
        service = IServiceAIDL.Stub.asInterface(AppLauncher.bindNemoAppService().onBind(null));
        messages = AppLauncher.messagesOf(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code8", PHONE);
        // After setting the flags, waits on the queue for message code 4520 before returning.
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
    }

    /**
     * The page for the own room, logged in with the calendar permission, once the room's link has
     * come from the server.
     */
    private InvitationActivity openInvitation() throws Exception {
        logIn();
        // Granting the calendar permissions before opening keeps the screen from asking for them,
        // unlike the refusal test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        InvitationActivity screen = fromTheEnterprisePage(null);
        // Waits for the copy-link content response, then five 20 ms rounds of idling let the
        // screen apply it.
        AppLauncher.next(messages, Msg.Business.BS_RESPONSE_COPYLINKCONTENT);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /**
     * The page as the own page's enterprise entry reaches it (CreateEnterpriseActivity's invite
     * button), after creating the enterprise there when newEnterprise is given.
     */
    private static InvitationActivity fromTheEnterprisePage(String newEnterprise) throws Exception {
        CreateEnterpriseActivity enterprisePage = Robolectric.buildActivity(CreateEnterpriseActivity.class).setup().get();
        if (newEnterprise != null) {
            EditText name = enterprisePage.findViewById(R.id.et_enterprise_name);
            // The hint turning into the release-name string shows the page has finished loading
            // before the name is typed.
            until(() -> enterprisePage.getString(R.string.string_use_release_name).equals(String.valueOf(name.getHint())));
            name.setText(newEnterprise);
            enterprisePage.findViewById(R.id.bt_create_enterprise).performClick();
            // Creation is done once the success layout shows.
            until(() -> enterprisePage.findViewById(R.id.liner_enterprise_success).getVisibility() == View.VISIBLE);
        }
        enterprisePage.findViewById(R.id.bt_invitate_meeting).performClick();
        return (InvitationActivity) AppLauncher.start(shadowOf(enterprisePage).getNextStartedActivity());
    }

    /**
     * Up to 250 × 20 ms, about five seconds, then a final assertion turns a timeout into a test
     * failure.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void share(InvitationActivity screen, int target) {
        // The menu item opens the share dialog, and the latest dialog is that chooser.
        shadowOf(screen).clickMenuItem(R.id.invitation_share);
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachShareSendsTheRoomsLinkFromTheServer() throws Exception {
        InvitationActivity screen = openInvitation();

        share(screen, R.id.invitation_by_sms);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        String link = body.substring(body.indexOf("http://"));
        assertTrue(link, link.contains("/page/cloudConf?roomId="));

        share(screen, R.id.invitation_by_email);
        // The email goes out inside a chooser, so the mail intent is read from EXTRA_INTENT.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));

        share(screen, R.id.invitation_by_qyweixin);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        share(screen, R.id.invitation_by_dingding);
        List<SendMessageToDD.Req> dingTalk = DDShareApiFactory.getSentRequests();
        assertEquals(link, dingTalk.get(dingTalk.size() - 1).mMediaMessage.mMediaObject.mUrl);

        share(screen, R.id.invitation_by_weixin);
        SendMessageToWX.Req weChat = (SendMessageToWX.Req) AppLauncher.WECHAT_REQUESTS.get(
                AppLauncher.WECHAT_REQUESTS.size() - 1);
        String path = ((WXMiniProgramObject) weChat.message.mediaObject).path;
        // The share code is what follows the link's last '/'; for a link ending in "/abc" the path
        // must start with "/pages/share/main?shareCode=abc&".
        assertTrue(path, path.startsWith("/pages/share/main?shareCode=" + link.substring(link.lastIndexOf('/') + 1) + "&"));
    }

    @Test
    public void aTimedMeetingGoesIntoTheCalendarOnce() throws Exception {
        InvitationActivity screen = openInvitation();
        ContentResolver resolver = screen.getContentResolver();
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        // One calendar with id 7 answers the calendars query, so the inserted event must name
        // calendar 7.
        calendars.setResults(new Object[][]{{7L}});
        shadowOf(resolver).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        screen.findViewById(R.id.layoutTime).performClick();
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag("dateTimePicker");
        ((ViewGroup) picker.getView()).getChildAt(1).performClick();
        String time = ((TextView) screen.findViewById(R.id.txtMeetingTime)).getText().toString();
        ((Switch) screen.findViewById(R.id.switchCalendar)).setChecked(true);
        ((TextView) screen.findViewById(R.id.edtMeetingSubject)).setText("Weekly sync");

        // Copying twice must still insert exactly one event.
        share(screen, R.id.copy_link);
        share(screen, R.id.copy_link);

        List<ContentValues> events = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(resolver).getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
                events.add(insert.getContentValues());
            }
        }
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Weekly sync", event.getAsString(CalendarContract.Events.TITLE));
        // The start, formatted in the default time zone to the minute, must equal the shown time,
        // and the end must be 3,600,000 ms (one hour) later.
        assertEquals(time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(event.getAsLong(CalendarContract.Events.DTSTART)));
        assertEquals(60 * 60 * 1000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(event.getAsString(CalendarContract.Events.DESCRIPTION).contains(
                clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void withoutTheCalendarPermissionNothingIsSharedAndARefusalIsExplained() throws Exception {
        logIn();
        InvitationActivity screen = fromTheEnterprisePage(null);
        // Without the permission, the screen asks for READ_CALENDAR first as it opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, asked.requestedPermissions[0]);

        // The denial is delivered by hand and must be explained with a toast.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.need_callendar_permission), ShadowToast.getTextOfLatestToast());

        // Once the link content has arrived, copying puts nothing on the clipboard and issues a
        // new permission request.
        AppLauncher.next(messages, Msg.Business.BS_RESPONSE_COPYLINKCONTENT);
        share(screen, R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        assertTrue(shadowOf(screen).getLastRequestedPermission() != asked);
    }

    @Test
    public void joinCallsTheRoomAsDoesTheJoinOfferedOnReturnFromASharing() throws Exception {
        InvitationActivity screen = openInvitation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Keeps the leading digits and drops the rest: "95001 room" becomes "95001".
        String number = ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString().replaceAll("\\D.*", "");

        screen.findViewById(R.id.reg_next_step_button).performClick();
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(number, call.getStringExtra("callNumber"));

        // After a share, a manual onResume stands for the return from the share target; the join
        // it offers must call the same number.
        share(screen, R.id.copy_link);
        screen.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("invitation_join_dialog");
        offer.getView().findViewById(R.id.single_button_dialog_button).performClick();
        call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(number, call.getStringExtra("callNumber"));
    }

    @Test
    public void copyingTheLinkSchedulesTheEnterpriseMeetingAndCopiesItsLinkAndAClashIsRefused() throws Exception {
        logIn();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        InvitationActivity screen = fromTheEnterprisePage("Acme Works");
        TextView number = (TextView) screen.findViewById(R.id.cmr_number);
        until(() -> number.getText().length() > 0);
        String enterpriseNumber = number.getText().toString().replaceAll("\\D.*", "");
        // The number text must end with the enterprise room suffix filled with "100".
        assertTrue(number.getText().toString(), enterpriseNumber.length() > 0
                && number.getText().toString().endsWith(screen.getString(R.string.enterprise_meeting_square, "100")));
        shadowOf(screen).clickMenuItem(R.id.invitation_share);
        // Pressed without idling; the clipboard wait below idles the looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).performClick();

        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        until(clipboard::hasPrimaryClip);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/page/cloudConf?roomId="));
        // The server's scheduled meetings must include the enterprise room number.
        String meetings = ApiManager.getInstance().getNemoClient().getScheduledMeetings().blockingFirst().toString();
        assertTrue(meetings, meetings.contains(enterpriseNumber));

        // the same room at the same time again: the server refuses it, and nothing is sent
        share(screen, R.id.invitation_by_sms);
        // Waits for the scheduled-meetings success message, then idles; the toast must be the time
        // conflict and no SMS intent may start.
        AppLauncher.next(messages, Msg.Business.BS_SCHEDULED_MEETINGS_SUCCESS);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.edit_error_time_conflict), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    private static String number(InvitationActivity screen) {
        return ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString().replaceAll("\\D.*", "");
    }

    /** The service's room-list reply with these rooms, each "number,sessionType,session,displayName". */
    private static void rooms(InvitationActivity screen, String... rooms) throws Exception {
        List<String> list = new ArrayList<>();
        // Each spec splits into four format arguments; extra fields are ignored and fewer throw
        // MissingFormatArgumentException, so names may hold no comma. "95001,vip,5,Lobby" gives
        // {'meetingNumber':'95001','sessionType':'vip','session':5,'displayName':'Lobby'}, where
        // session is unquoted and must be numeric.
        for (String room : rooms) {
            list.add(String.format("{'meetingNumber':'%s','sessionType':'%s','session':%s,'displayName':'%s'}",
                    (Object[]) room.split(",")));
        }
        // Single quotes are turned into double quotes before parsing into MeetingRoomInfo.
        String json = "{'data':{'enterpriseMeetingRoomList':[" + String.join(",", list) + "]}}";
        reply(screen, Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_SUCCESS,
                JsonUtils.fromJson(json.replace('\'', '"'), MeetingRoomInfo.class));
    }

    private static void reply(InvitationActivity screen, int what, Object obj) throws Exception {
        // Delivered through the screen's Messenger like a service reply; idling runs its handler.
        screen.getMessenger().send(Message.obtain(null, what, obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the picker's first room. */
    private static void pickFirst(InvitationActivity screen) {
        // Opens the room picker tagged "meetingId" and presses its second child view.
        screen.findViewById(R.id.rela_meeting_id).performClick();
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag("meetingId");
        ((ViewGroup) picker.getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shares by SMS at once, as for a personal meeting: the message's text. */
    private static String smsShared(InvitationActivity screen) {
        share(screen, R.id.invitation_by_sms);
        // Read at once, so this holds only when sharing needs no server scheduling first.
        return shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body");
    }

    private static String scheduledMeetings() {
        return ApiManager.getInstance().getNemoClient().getScheduledMeetings().blockingFirst().toString();
    }

    @Test
    public void withoutAnyCloudRoomTheWaitForTheRoomListEnds() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code8", PHONE);
        // The room is closed between login and the flag change, so the account has no cloud room
        // when the screen opens.
        server.closeRoom(PHONE);
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
        InvitationActivity screen = fromTheEnterprisePage(null);
        screen.findViewById(R.id.layoutTime).performClick();
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag("dateTimePicker");
        ((ViewGroup) picker.getView()).getChildAt(1).performClick();
        // Commits the loading dialog's transaction so the lookup sees it at once; the wait then
        // shows it goes away.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("getEnterpriseMeetingRoomInfo") != null);
        until(() -> screen.getSupportFragmentManager().findFragmentByTag("getEnterpriseMeetingRoomInfo") == null);
    }

    @Test
    public void aReloadWithOneRoomLeftRecommendsThatRoom() throws Exception {
        InvitationActivity screen = openInvitation();
        String own = number(screen);
        // A first list of two rooms is followed by a reload holding only the own room; the label
        // must become the own number plus the personal suffix filled with "25".
        rooms(screen, own + ",person,25,Ann", "95002,enterprise,100,Acme");
        rooms(screen, own + ",person,25,Ann");
        assertEquals(own + screen.getString(R.string.persion_meeting_square, "25"),
                ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString());
    }

    @Test
    public void eachRoomInThePickerIsTheRoomItNames() throws Exception {
        InvitationActivity screen = openInvitation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        String own = number(screen);
        rooms(screen, "95001,vip,5,Lobby", own + ",enterprise,100,Acme");
        pickFirst(screen);
        screen.findViewById(R.id.reg_next_step_button).performClick();
        // The join must call the own number.
        assertEquals(own, AppLauncher.awaitNextStartedActivity(10000).getStringExtra("callNumber"));
    }

    @Test
    public void theScheduledEnterpriseMeetingHasItsRoomsName() throws Exception {
        InvitationActivity screen = openInvitation();
        // Only the room whose number is the own number should name the scheduled meeting, not
        // another enterprise room.
        rooms(screen, "95001,person,25,Ann", number(screen) + ",enterprise,100,Acme", "95003,enterprise,50,Side");
        share(screen, R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        until(clipboard::hasPrimaryClip);
        String meetings = scheduledMeetings();
        assertTrue(meetings, meetings.contains("Acme") && !meetings.contains("Side"));
    }

    @Test
    public void thePickedOwnRoomStaysPersonalAfterAReload() throws Exception {
        InvitationActivity screen = openInvitation();
        String own = number(screen);
        rooms(screen, own + ",person,25,Ann", "95002,enterprise,100,Acme");
        pickFirst(screen);
        // A reload with the same rooms must keep the picked room: SMS carries the own number and
        // nothing is scheduled for it.
        rooms(screen, own + ",person,25,Ann", "95002,enterprise,100,Acme");
        assertTrue(smsShared(screen).contains(own));
        assertFalse(scheduledMeetings().contains(own));
    }

    @Test
    public void theOwnRoomStandingInForAFailedListIsPersonalAndCarriesItsNumber() throws Exception {
        InvitationActivity screen = openInvitation();
        String own = number(screen);
        rooms(screen, "95001,person,25,Ann", "95002,enterprise,100,Acme");
        // A failure reply after a list leaves the own room to pick; it must share as personal,
        // unscheduled, with its number.
        reply(screen, Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_FAILE, null);
        pickFirst(screen);
        assertTrue(smsShared(screen).contains(own));
        assertFalse(scheduledMeetings().contains(own));
    }
}
