/*
 * Drives an incoming call end to end against the CloudServer replacement. setUp starts a fresh
 * server, binds NemoAppService, collects the messages it sends to the screens and logs a user in.
 * ringing() then makes the call engine raise a call, waits for the call screen's start intent and
 * builds that activity by hand. Each test clicks the screen's buttons and waits in one of two
 * ways: until() polls the UI while idling the main looper, and AppLauncher.next takes
 * CA_CALL_STATE_CHANGED messages off the queue. tearDown stops the server, so every test runs
 * against a new one.
 */
package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallState;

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
import org.robolectric.shadows.ShadowAlertDialog;

import server.CloudServer;

import vulture.debug.DebugPreferences;

/**
 * A call from the far end: the engine reports it, the service opens the call screen ringing, and
 * the user answers or rejects it.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private static final String PHONE = "+86-13800000099";

    /**
     * Filled by AppLauncher.messagesOf with what the service sends back to the screens; tests take
     * entries from it by message kind through AppLauncher.next.
     */
    private BlockingQueue<Message> messages;

    private CloudServer server;

    /**
     * The test reaches the call engine through this object with getCallEngine, because the AIDL
     * proxy in service does not expose it.
     */
    private NemoAppService nemoAppService;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        nemoAppService = AppLauncher.bindNemoAppService();
        service = IServiceAIDL.Stub.asInterface(nemoAppService.onBind(null));
        messages = AppLauncher.messagesOf(service);
        // a user is logged in: the call records are kept per user
        AppLauncher.logInByWeChat(service, messages, server, "code9", PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen the service opened for a call raised by the far end, ringing.
     */
    private JalrovikCallActivity ringing() throws Exception {
        // The arguments are the remote URI, the name shown on the screen and the number. The tests
        // later find "7007" as the record's dial number and "Room 7" as its display name.
        nemoAppService.getCallEngine().raiseIncomingCall("7007@HARD", "Room 7", "7007");
        // Robolectric only records started activities, so the intent is taken here and the
        // activity is built from it on the next line.
        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals(IntentActions.Call.INCOMING, callIntent.getAction());
        JalrovikCallActivity screen = Robolectric.buildActivity(JalrovikCallActivity.class, callIntent).setup().get();
        // Runs what the screen posted during setup, so that its labels hold the ringing state
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.title_new_call), state(screen));
        assertEquals("Room 7", ((TextView) screen.findViewById(R.id.call_remote_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_accept).getVisibility());
        return screen;
    }

    @Test
    public void acceptingConnectsTheCall() throws Exception {
        JalrovikCallActivity screen = ringing();

        screen.findViewById(R.id.call_accept).performClick();

        // the engine answers on the service's thread
        until(() -> screen.getString(R.string.jalrovik_call_in_call).equals(state(screen)));
        assertTrue(service.getCallSession() != null);
        List<CallRecord> records = service.listCallRecords();
        // The newest record is the last one in the list.
        CallRecord record = records.get(records.size() - 1);
        assertEquals("7007", record.getDailNumber());
        assertEquals(2, record.getCallStatus());
        assertEquals("Room 7", record.getDisplayName());
    }

    @Test
    public void rejectingEndsTheCall() throws Exception {
        JalrovikCallActivity screen = ringing();

        screen.findViewById(R.id.call_hang_up).performClick();
        // the ended call's record is written when the engine's report reaches the screen
        while (AppLauncher.next(messages, Msg.Call.CA_CALL_STATE_CHANGED).getData().getSerializable(CallConst.KEY_STATE)
                != CallState.CALL_STATE_DISCONNECTED) {
        }
        // The report has reached the test's queue, but the screen handles it on the main looper,
        // so the test waits briefly and then idles that looper before asserting.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
        List<CallRecord> records = service.listCallRecords();
        // the rejection, then the end of the call that had rung
        CallRecord rejected = records.get(records.size() - 2);
        CallRecord ended = records.get(records.size() - 1);
        assertEquals("7007", rejected.getDailNumber());
        assertEquals(2, rejected.getCallStatus());
        assertEquals("7007", ended.getDailNumber());
        assertEquals(3, ended.getCallStatus());
    }

    /**
     * The first call, answered, with a second caller ringing on the same screen as the engine
     * reports it: an incoming call (3063) or one added to the running call (3014).
     */
    private JalrovikCallActivity inCallWithASecondCaller(boolean added) throws Exception {
        JalrovikCallActivity screen = ringing();
        screen.findViewById(R.id.call_accept).performClick();
        until(() -> screen.getString(R.string.jalrovik_call_in_call).equals(state(screen)));
        // The second call reaches the screen that is already in a call, either as an added call or
        // as a new incoming one.
        if (added) {
            nemoAppService.getCallEngine().raiseAddingCall("8008@HARD", "Room 8", "8008");
        } else {
            nemoAppService.getCallEngine().raiseIncomingCall("8008@HARD", "Room 8", "8008");
        }
        return screen;
    }

    @Test
    public void busyRefusesASecondCallerAndTheCallGoesOn() throws Exception {
        JalrovikCallActivity screen = inCallWithASecondCaller(false);
        // The second caller shows on the same screen: the accept button reappears and the name
        // switches to Room 8.
        until(() -> screen.findViewById(R.id.call_accept).getVisibility() == View.VISIBLE);
        assertEquals("Room 8", ((TextView) screen.findViewById(R.id.call_remote_name)).getText().toString());

        // Hanging up here refuses only the ringing second caller. The loop skips state changes
        // until one carries the reason "busy".
        screen.findViewById(R.id.call_hang_up).performClick();
        Message ended;
        do {
            ended = AppLauncher.next(messages, Msg.Call.CA_CALL_STATE_CHANGED);
        } while (!"busy".equals(ended.getData().getString(CallConst.KEY_REASON)));

        assertEquals(CallState.CALL_STATE_DISCONNECTED, ended.getData().getSerializable(CallConst.KEY_STATE));
        // The first call survives: the screen stays open, still shows in-call, and the service
        // stays connected.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.jalrovik_call_in_call), state(screen));
        assertTrue(service.isConnected());
        List<CallRecord> records = service.listCallRecords();
        // missed when it rang, then refused as busy
        for (CallRecord record : records.subList(records.size() - 2, records.size())) {
            assertEquals("8008", record.getDailNumber());
            assertEquals(3, record.getCallStatus());
        }
    }

    @Test
    public void anAddedCallAsksFirstAndIsAnsweredOnAccept() throws Exception {
        inCallWithASecondCaller(true);
        // Waits for the prompt; ShadowAlertDialog holds the latest AlertDialog that was shown.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_new_call, "Room 8"),
                shadowOf(prompt).getMessage().toString());

        // The positive button answers the added call. awaitConnected then waits until the 8008 URI
        // reports connected.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitConnected("8008@HARD");
        assertFalse(prompt.isShowing());
    }

    @Test
    public void withAutoAnswerOnAnAddedCallIsAnsweredWithoutAsking() throws Exception {
        // the debugging screen's switch
        new DebugPreferences(RuntimeEnvironment.getApplication()).setAutoAnswer(true);

        inCallWithASecondCaller(true);

        awaitConnected("8008@HARD");
        // Null means no prompt was shown during this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Consumes state changes until one is CONNECTED for remoteUri. Earlier ones, such as those for
     * the first call, are dropped. How long it can block is set by AppLauncher.next.
     */
    private void awaitConnected(String remoteUri) throws InterruptedException {
        Message connected;
        do {
            connected = AppLauncher.next(messages, Msg.Call.CA_CALL_STATE_CHANGED);
        } while (connected.getData().getSerializable(CallConst.KEY_STATE) != CallState.CALL_STATE_CONNECTED
                || !remoteUri.equals(connected.getData().getString(CallConst.KEY_REMOTE_URI)));
    }

    /**
     * Makes up to 500 rounds 20 ms apart, about ten seconds, and idles the main looper each round
     * so that posted UI work runs. The final assert fails the test if the condition still does not
     * hold.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the call_state label, which the tests compare with string resources such as
     * title_new_call and jalrovik_call_in_call.
     */
    private static String state(JalrovikCallActivity screen) {
        return ((TextView) screen.findViewById(R.id.call_state)).getText().toString();
    }
}
