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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.CloudServer;

/**
 * A call as the app makes it: MakeCallManager looks the number up and opens the call screen, the
 * screen dials through the service and the engine stand-in connects; hanging up ends the call and
 * closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JalrovikCallActivityTest {

    private static final String PHONE = "+86-13800000077";

    private BlockingQueue<Message> messages;

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        service = IServiceAIDL.Stub.asInterface(AppLauncher.bindNemoAppService().onBind(null));
        messages = AppLauncher.messagesOf(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The call screen of the intent, once the engine has connected its call.
     */
    private JalrovikCallActivity openInCall(Intent callIntent) throws InterruptedException {
        JalrovikCallActivity screen = Robolectric.buildActivity(JalrovikCallActivity.class, callIntent).setup().get();
        TextView state = (TextView) screen.findViewById(R.id.call_state);
        String inCall = screen.getString(R.string.jalrovik_call_in_call);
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
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
        String number = service.getCloudMeetingRoom().getMeetingNumber();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new MakeCallManager(host).call(number);

        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        List<CallRecord> records = service.listCallRecords();
        assertEquals(number, records.get(0).getDailNumber());
        assertEquals(1, records.get(0).getCallStatus());

        JalrovikCallActivity screen = openInCall(callIntent);
        assertTrue(service.isConnected());
        assertNotNull(service.getCallSession());

        screen.findViewById(R.id.call_hang_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
        List<Intent> broadcasts = application.getBroadcastIntents();
        assertEquals(IntentActions.Receiver.CALL_STATE_CHANGE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void tappingAParticipantLocksItsVideoInTheLayout() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        Intent callIntent = new Intent(RuntimeEnvironment.getApplication(), JalrovikCallActivity.class);
        UserDevice device = new UserDevice();
        device.setDisplayName("Room 7");
        CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, null, device, PeerType.PeerType_Peer,
                CallMode.CallMode_AudioVideo, "7007@HARD", "", "app_contact");
        JalrovikCallActivity screen = openInCall(callIntent);
        LinearLayout cells = (LinearLayout) screen.findViewById(R.id.call_video_cells);
        assertEquals("7007", farEnd(cells).getText().toString());

        farEnd(cells).performClick();
        assertEquals(screen.getString(R.string.jalrovik_call_locked, "7007"), farEnd(cells).getText().toString());
        assertTrue(service.getSettings().get("customLayout").contains("\"participantId\":1"));

        farEnd(cells).performClick();
        assertEquals("7007", farEnd(cells).getText().toString());
    }

    @Test
    public void openedWithoutAnActionTheScreenTakesUpTheRunningCall() throws Exception {
        service.startCallWithOptions(false, "7007@HARD", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, "",
                "1", "app_contact", "", null);
        assertTrue(service.isConnected());

        JalrovikCallActivity screen = openInCall(new Intent(RuntimeEnvironment.getApplication(),
                JalrovikCallActivity.class));
        screen.findViewById(R.id.call_hang_up).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
    }

    @Test
    public void aMeetingWithAPasswordIsRefusedAfterThreeWrongPasswords() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
        String number = service.getCloudMeetingRoom().getMeetingNumber();
        ScheduleMeetingParams meeting = new ScheduleMeetingParams();
        meeting.setConferenceNumber(number);
        meeting.setTitle("Review");
        meeting.setStartTime(System.currentTimeMillis());
        meeting.setEndTime(System.currentTimeMillis() + 3600000);
        ScheduleMeetingParams.ExtrasBean extras = new ScheduleMeetingParams.ExtrasBean();
        extras.setConferencePWD("4321");
        meeting.setExtras(extras);
        service.scheduleMeeting("r1", service.getUserProfileCurrent().getId(), meeting);
        assertEquals(200, AppLauncher.next(messages, 5059).arg1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new MakeCallManager(host).call(number);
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
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theJoinScreenDialsTheRoomAndListsTheCallFirst() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code7", PHONE);
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
        String number = service.getCloudMeetingRoom().getMeetingNumber();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recents = (ListView) join.findViewById(R.id.list_recents);
        assertEquals(number, ((CallRecord) recents.getAdapter().getItem(0)).getDailNumber());

        long dialled = System.currentTimeMillis();
        ((EditText) join.findViewById(R.id.call_number)).setText(number);
        join.findViewById(R.id.join_meeting).performClick();
        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals(number + "@CONFNO", CallIntent.getRemoteUriString(callIntent));
        shadowOf(Looper.getMainLooper()).idle();

        CallRecord called = (CallRecord) recents.getAdapter().getItem(0);
        assertEquals(number, called.getDailNumber());
        assertEquals(1, called.getCallStatus());
        assertTrue(called.getStartTime() >= dialled);
    }

    /**
     * The dialog of that class once the main looper, the server and the dialog's transaction have
     * shown it; it is taken off the fragment manager so that the next one is found.
     */
    private static DialogFragment awaitDialog(FragmentActivity host, Class<? extends DialogFragment> type)
            throws InterruptedException {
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

    private static TextView farEnd(LinearLayout cells) {
        return (TextView) cells.getChildAt(cells.getChildCount() - 1);
    }
}
