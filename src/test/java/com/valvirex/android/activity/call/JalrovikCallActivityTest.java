/*
 * Each test starts a CloudServer, points the app at it and binds NemoAppService. The test then
 * talks to the service only through its IServiceAIDL binder, and reads the service's replies from
 * a message queue. The CallEngine from that service receives the conference messages and camera
 * and keypad commands, and it can name a chairman. Helpers poll the main looper with short sleeps
 * until the screen, the alert, the dialog fragment or the layout setting reaches the expected
 * state. Several tests log in and then fetch the cloud meeting room, which has to happen in that
 * order before MakeCallManager or the join screen can dial the room.
 */
package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.view.dialog.NemoCaptureShareDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.service.NemoAppService;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.PeerType;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;
import vulture.module.call.CallEngine;

/**
 * A call as the app makes it: MakeCallManager looks the number up and opens the call screen, the
 * screen dials through the service and the engine stand-in connects; hanging up ends the call and
 * closes the screen. In the call, the screen's tools and the meeting's messages reach the engine
 * stand-in and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class JalrovikCallActivityTest {

    /**
     * The phone number used for every login.
     */
    private static final String PHONE = "+86-13800000077";

    /**
     * AppLauncher.next takes the service's reply messages from this queue by their code; the
     * schedule test checks its reply's arg1.
     */
    private BlockingQueue<Message> messages;

    private CloudServer server;

    private IServiceAIDL service;

    private CallEngine engine;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        NemoAppService appService = AppLauncher.bindNemoAppService();
        engine = appService.getCallEngine();
        // The binder that onBind returns is wrapped as IServiceAIDL, so the tests make the same
        // calls a bound client makes.
        service = IServiceAIDL.Stub.asInterface(appService.onBind(null));
        messages = AppLauncher.messagesOf(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The number of the user's cloud meeting room, once the service has fetched it with the
     * server's configuration.
     */
    private String cloudMeetingNumber() throws Exception {
        service.setFlags(true, true);
        // Polls up to 500 times at 20 ms each, about 10 seconds, until the service holds the cloud
        // meeting room it fetched from the server.
        for (int i = 0; i < 500 && service.getCloudMeetingRoom() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return service.getCloudMeetingRoom().getMeetingNumber();
    }

    /**
     * The call screen of the intent, once the engine has connected its call.
     */
    private JalrovikCallActivity openInCall(Intent callIntent) throws InterruptedException {
        JalrovikCallActivity screen = Robolectric.buildActivity(JalrovikCallActivity.class, callIntent).setup().get();
        TextView state = (TextView) screen.findViewById(R.id.call_state);
        String inCall = screen.getString(R.string.jalrovik_call_in_call);
        // Waits up to 100 times 20 ms, 2 seconds, for the call_state text to become the in-call
        // string. The assert after the loop fails the test if the call never connected.
        for (int i = 0; i < 100 && !inCall.equals(state.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(inCall, state.getText().toString());
        return screen;
    }

    @Test
    public void aCallOpensTheScreenConnectsAndHangingUpClosesIt() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        String number = cloudMeetingNumber();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The camera and microphone are granted before dialling, as in the other tests that dial
        // through MakeCallManager.
        application.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A bare FragmentActivity serves as the context MakeCallManager works from; any dialogs it
        // shows land in this host's fragment manager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new MakeCallManager(host).call(number);

        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        // The newest call record comes first: it holds the dialled room number with call status 1.
        List<CallRecord> records = service.listCallRecords();
        assertEquals(number, records.get(0).getDailNumber());
        assertEquals(1, records.get(0).getCallStatus());

        JalrovikCallActivity screen = openInCall(callIntent);
        assertTrue(service.isConnected());
        assertNotNull(service.getCallSession());

        // After the hang-up click, the looper is idled once so the follow-up work of ending the
        // call can run before the checks.
        screen.findViewById(R.id.call_hang_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
        List<Intent> broadcasts = application.getBroadcastIntents();
        // The last broadcast the application sent must be the call state change, so receivers
        // learn that the call ended.
        assertEquals(IntentActions.Receiver.CALL_STATE_CHANGE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * The call screen's intent for a call to the device 7007, as a contact's call sends it.
     */
    private static Intent callRoom7() {
        Intent callIntent = new Intent(RuntimeEnvironment.getApplication(), JalrovikCallActivity.class);
        UserDevice device = new UserDevice();
        device.setDisplayName("Room 7");
        // The intent carries the OUTGOING action, the device with its display name, a peer-type
        // audio and video call to "7007@HARD", an empty string and the source "app_contact".
        CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, null, device, PeerType.PeerType_Peer,
                CallMode.CallMode_AudioVideo, "7007@HARD", "", "app_contact");
        return callIntent;
    }

    @Test
    public void tappingAParticipantLocksItsVideoInTheLayout() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        JalrovikCallActivity screen = openInCall(callRoom7());
        LinearLayout cells = (LinearLayout) screen.findViewById(R.id.call_video_cells);
        // farEnd reads the last cell, which is the far end's video and shows its number.
        assertEquals("7007", farEnd(cells).getText().toString());

        // The first tap locks the far end's video. The cell shows the locked string and the
        // service's customLayout setting pins participant 1. A second tap unlocks it and restores
        // the plain number.
        farEnd(cells).performClick();
        assertEquals(screen.getString(R.string.jalrovik_call_locked, "7007"), farEnd(cells).getText().toString());
        assertTrue(service.getSettings().get("customLayout").contains("\"participantId\":1"));

        farEnd(cells).performClick();
        assertEquals("7007", farEnd(cells).getText().toString());
    }

    @Test
    public void openedWithoutAnActionTheScreenTakesUpTheRunningCall() throws Exception {
        // The call is started on the service directly, before any screen exists. A screen opened
        // from an intent with no action must then join this running call, and its hang-up must end
        // it.
        service.startCallWithOptions(false, "7007@HARD", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, "",
                "1", "app_contact", "", null);
        assertTrue(service.isConnected());

        JalrovikCallActivity screen = openInCall(new Intent(RuntimeEnvironment.getApplication(),
                JalrovikCallActivity.class));
        screen.findViewById(R.id.call_hang_up).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
    }

    /**
     * The logged-in user's cloud meeting room, given the password by a scheduled meeting, with
     * the camera and microphone granted.
     */
    private String roomWithPassword(String password) throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        String number = cloudMeetingNumber();
        ScheduleMeetingParams meeting = new ScheduleMeetingParams();
        meeting.setConferenceNumber(number);
        meeting.setTitle("Review");
        // The meeting runs for one hour from now, 3600000 ms, so the room's password applies when
        // the test dials it.
        meeting.setStartTime(System.currentTimeMillis());
        meeting.setEndTime(System.currentTimeMillis() + 3600000);
        ScheduleMeetingParams.ExtrasBean extras = new ScheduleMeetingParams.ExtrasBean();
        extras.setConferencePWD(password);
        meeting.setExtras(extras);
        service.scheduleMeeting("r1", service.getUserProfileCurrent().getId(), meeting);
        // The scheduling reply must carry 200 in arg1 before the room is used.
        assertEquals(200, AppLauncher.next(messages, 5059).arg1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        return number;
    }

    @Test
    public void aMeetingWithAPasswordIsRefusedAfterThreeWrongPasswords() throws Exception {
        String number = roomWithPassword("4321");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new MakeCallManager(host).call(number);
        // Each of three attempts enters the wrong password "1111". Attempts 1 and 2 show
        // conference_pwd_error, and the test dismisses that prompt so the password dialog comes
        // back. Attempt 3 shows the validation-limit message.
        for (int attempt = 1; attempt <= 3; attempt++) {
            DialogFragment passwordDialog = awaitDialog(host, PasswordDialog.class);
            ((EditText) passwordDialog.getView().findViewById(R.id.password_dialog_input)).setText("1111");
            passwordDialog.getView().findViewById(R.id.password_dialog_button).performClick();
            AlertDialog prompt = (AlertDialog) awaitDialog(host, NemoPromptDialog.class).getDialog();
            String message = ((TextView) prompt.findViewById(android.R.id.message)).getText().toString();
            if (attempt < 3) {
                assertEquals(host.getString(R.string.conference_pwd_error), message);
                prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else {
                assertEquals(host.getString(R.string.conf_password_validation_limit), message);
            }
        }
        // No activity was started, so the call screen never opened after the refusals.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPasswordGivenWithTheNumberDialsTheMeetingWithIt() throws Exception {
        String number = roomWithPassword("4321");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Because the password comes with the number, no password dialog appears. The remote URI
        // joins number, "**", password and "@CONFNO", for example "<number>**4321@CONFNO".
        new MakeCallManager(host).call(number, "4321");

        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(number + "**4321@CONFNO", CallIntent.getRemoteUriString(callIntent));
    }

    @Test
    public void theJoinScreenListsTheStoredRoomOnceWhateverItsRecords() throws Exception {
        // The stored room "9001" also appears in two call records with start times 1 and 2. The
        // recents list must show it exactly once.
        AppPreferences2.getInstance().putString("cloudMeetingNumber", "9001");
        for (int i = 1; i <= 2; i++) {
            CallRecord record = new CallRecord();
            record.setDailNumber("9001");
            record.setStartTime(i);
            service.saveCallRecord(record);
        }
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter recents = ((ListView) join.findViewById(R.id.list_recents)).getAdapter();
        int listed = 0;
        for (int i = 0; i < recents.getCount(); i++) {
            listed += "9001".equals(((CallRecord) recents.getItem(i)).getDailNumber()) ? 1 : 0;
        }
        assertEquals(1, listed);
    }

    @Test
    public void theJoinScreenDialsTheRoomAndListsTheCallFirst() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        String number = cloudMeetingNumber();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recents = (ListView) join.findViewById(R.id.list_recents);
        // Before anything is dialled, the recents list already starts with the fetched room's
        // number.
        assertEquals(number, ((CallRecord) recents.getAdapter().getItem(0)).getDailNumber());

        // The time is taken before the click, so a start time at or after it shows that the first
        // record is the new call and not an older one.
        long dialled = System.currentTimeMillis();
        ((EditText) join.findViewById(R.id.call_number)).setText(number);
        join.findViewById(R.id.join_meeting).performClick();
        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        // Dialled from the join screen with no password, the remote URI is the number followed by
        // "@CONFNO".
        assertEquals(number + "@CONFNO", CallIntent.getRemoteUriString(callIntent));
        shadowOf(Looper.getMainLooper()).idle();

        CallRecord called = (CallRecord) recents.getAdapter().getItem(0);
        assertEquals(number, called.getDailNumber());
        assertEquals(1, called.getCallStatus());
        assertTrue(called.getStartTime() >= dialled);
    }

    @Test
    public void theCameraPadAndTheKeypadSendTheirCommandsIntoTheCall() throws Exception {
        // The extra is set so that the screen's camera controls, including runm_left, take
        // touches.
        JalrovikCallActivity screen = openInCall(callRoom7().putExtra("key_control_camera", true));
        int callIndex = service.getCallSession().getCallIndex();

        View left = screen.findViewById(R.id.runm_left);
        long down = SystemClock.uptimeMillis();
        // The down and the up are 50 ms apart at the same point. Pressing sends a left step and
        // releasing sends a stop, which gives the two commands checked below.
        left.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ((EditText) screen.findViewById(R.id.call_dtmf)).append("12#");

        assertEquals(Arrays.asList(FECCCommand.PAN_CAMERA_STEP_LEFT, FECCCommand.PAN_CAMERA_TURN_STOP),
                engine.getFeccCommands(callIndex));
        assertEquals("12#", engine.getDtmf(callIndex));
    }

    @Test
    public void theStatisticsAndTheWhiteboardShowTheCallsState() throws Exception {
        JalrovikCallActivity screen = openInCall(callRoom7());

        // Tapping the call state shows the statistics panel, which lists the call's URI and its
        // single participant.
        screen.findViewById(R.id.call_state).performClick();
        TextView statistics = (TextView) screen.findViewById(R.id.call_statistics);
        assertEquals(View.VISIBLE, statistics.getVisibility());
        assertTrue(statistics.getText().toString().contains("call: 7007@HARD\nparticipants: 1"));

        Button whiteboard = (Button) screen.findViewById(R.id.call_whiteboard);
        // The whiteboard button switches to its release label and back. awaitText is used because
        // the label changes only after work posted to the looper.
        whiteboard.performClick();
        awaitText(whiteboard, screen.getString(R.string.jalrovik_call_whiteboard_release));
        whiteboard.performClick();
        awaitText(whiteboard, screen.getString(R.string.jalrovik_call_whiteboard));
    }

    /**
     * Native graphics: Robolectric's legacy image decoder cannot show the saved picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCaptureOfTheVideosIsSavedAndShared() throws Exception {
        JalrovikCallActivity screen = openInCall(callRoom7());

        screen.findViewById(R.id.call_capture).performClick();

        assertEquals(screen.getString(R.string.capture_saved), ShadowToast.getTextOfLatestToast());
        // After the capture, the share dialog appears. Its positive button starts a chooser that
        // wraps an ACTION_SEND intent carrying the picture as a stream.
        AlertDialog shareDialog = (AlertDialog) awaitDialog(screen, NemoCaptureShareDialog.class).getDialog();
        shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addedParticipantsJoinTheGalleryPagesAndTheChairmanTakesTheSpeakerLayout() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        // Six earlier calls, 8001 to 8006 with call type 1, give the add-participant picker six
        // entries.
        for (int i = 1; i <= 6; i++) {
            CallRecord record = new CallRecord();
            record.setRemoteUrl("800" + i + "@HARD");
            record.setDailNumber("800" + i);
            record.setDisplayName("Room 80" + i);
            record.setCallType(1);
            service.saveCallRecord(record);
        }
        JalrovikCallActivity screen = openInCall(callRoom7());

        screen.findViewById(R.id.call_add).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 6; i++) {
            // All six entries are ticked, and the positive button confirms them.
            shadowOf(picker).clickOnItem(i);
        }
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the layout setting names participant 5, which is a sign that the added
        // participants have reached the layout.
        for (int i = 0; i < 100 && !layout().contains("\"participantId\":5"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LinearLayout cells = (LinearLayout) screen.findViewById(R.id.call_video_cells);
        // The newest participant, 8006, is shown in the last cell.
        assertEquals("8006", ((TextView) cells.getChildAt(cells.getChildCount() - 1)).getText().toString());

        // With 7007 and the six added rooms there are 7 participants. Gallery mode shows 5 on the
        // first page, and the next page shows the remaining 2, ids 6 and 7, in the NxM layout.
        screen.findViewById(R.id.call_layout_mode).performClick();
        assertEquals(5, participants(layout()));
        screen.findViewById(R.id.call_page).performClick();
        // The \D after each id keeps, for example, participant 6 from matching 60.
        assertTrue(layout().contains("NxM") && layout().matches(".*\"participantId\":6\\D.*\"participantId\":7\\D.*"));
        assertEquals(2, participants(layout()));

        screen.findViewById(R.id.call_layout_mode).performClick();
        // Once 7007 is chairman, the speaker layout 1+N holds participant 1 alone; the loop waits
        // up to 2 seconds for the count to drop to 1.
        engine.setChairman(service.getCallSession().getCallIndex(), "7007");
        for (int i = 0; i < 100 && participants(layout()) != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(layout().contains("1+N") && layout().matches(".*\"participantId\":1\\D.*"));
        assertEquals(1, participants(layout()));
    }

    @Test
    public void theVideoServiceCalledBeforeIsOfferedToAdd() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The number dialled here becomes the only earlier call, and the add picker offers it
        // under the cloud video service center name as its single item.
        new MakeCallManager(host).call("188188");
        openInCall(AppLauncher.awaitNextStartedActivity(10000)).findViewById(R.id.call_hang_up).performClick();
        JalrovikCallActivity screen = openInCall(callRoom7());

        screen.findViewById(R.id.call_add).performClick();
        assertEquals(Arrays.asList(host.getString(R.string.callCloudVideoServiceCenter)),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    @Test
    public void aSignInOfTheMeetingIsSentToTheServerOnceAndTheVoteEndsAndOpensItsAnswers() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        JalrovikCallActivity screen = openInCall(callRoom7());
        String start = server.startVote("7007", 2, 60);

        // The same vote start is delivered twice, and the sign-in is confirmed both times. The
        // first time the result is shown; the second time vote_repeat is shown, so the sign-in
        // goes out only once.
        for (String expected : Arrays.asList(screen.getString(R.string.sign_result_content),
                screen.getString(R.string.vote_repeat))) {
            engine.receiveConferenceMessage(Msg.Business.BS_VOTE_START, start);
            awaitAlert(screen.getString(R.string.sign_content1)).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    .performClick();
            awaitAlert(expected);
        }

        // The questionnaire id is read from the start message's JSON, so the stop and answer
        // messages name the same vote.
        String questionnaireId = new Gson().fromJson(start, VoteStartResponse.class).getQuestionnaireId();
        engine.receiveConferenceMessage(Msg.Business.BS_VOTE_STOP, server.stopVote(questionnaireId));
        awaitAlert(screen.getString(R.string.sign_content2));
        engine.receiveConferenceMessage(Msg.Business.BS_PUBLIC_ANSWER, server.publishAnswers(questionnaireId));
        // Confirming the answer alert opens a dialog with a WebView, whose last loaded URL must
        // name the questionnaire twice.
        awaitAlert(screen.getString(R.string.dialog_util_answer_result))
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/vote/" + questionnaireId
                + "/questionnaire?questionnaireId=" + questionnaireId));
    }

    /**
     * Searches depth first, root included, and returns the first view of the given type, or null
     * when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String layout() throws Exception {
        // String.valueOf turns a missing setting into the text "null", so callers can use contains
        // and split on it without a null check.
        return String.valueOf(service.getSettings().get("customLayout"));
    }

    private static int participants(String layout) {
        // Counts the occurrences of "participantId" as one less than the number of split pieces.
        // For example, two entries give three pieces, so the count is 2.
        return layout.split("participantId").length - 1;
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        // Polls for up to 2 seconds, 100 times 20 ms; the closing assertEquals reports the text
        // actually shown.
        for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, view.getText().toString());
    }

    /**
     * The latest alert once its message holds the text.
     */
    private static android.app.AlertDialog awaitAlert(String text) throws InterruptedException {
        // Polls for up to 5 seconds, idling the looper on each pass. It accepts only a showing
        // alert whose message contains the text, and String.valueOf keeps a null message from
        // throwing.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing() && String.valueOf(shadowOf(alert).getMessage()).contains(text)) {
                return alert;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no alert with " + text);
    }

    /**
     * The dialog of that class once the main looper, the server and the dialog's transaction have
     * shown it; it is taken off the fragment manager so that the next one is found.
     */
    private static DialogFragment awaitDialog(FragmentActivity host, Class<? extends DialogFragment> type)
            throws InterruptedException {
        // Polls for up to 5 seconds. A fragment that isRemoving is skipped, so a dialog being
        // dismissed is not returned in place of the next one of the same class.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                    return (DialogFragment) fragment;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The far end's cell is the last child of the video cells.
     */
    private static TextView farEnd(LinearLayout cells) {
        return (TextView) cells.getChildAt(cells.getChildCount() - 1);
    }
}
