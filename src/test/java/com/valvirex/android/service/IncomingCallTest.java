package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/**
 * A call from the far end: the engine reports it, the service opens the call screen ringing, and
 * the user answers or rejects it.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private static final String PHONE = "+86-13800000099";

    private BlockingQueue<Message> messages;

    private CloudServer server;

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
        nemoAppService.getCallEngine().raiseIncomingCall("7007@HARD", "Room 7", "7007");
        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals(IntentActions.Call.INCOMING, callIntent.getAction());
        JalrovikCallActivity screen = Robolectric.buildActivity(JalrovikCallActivity.class, callIntent).setup().get();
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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.jalrovik_call_in_call), state(screen));
        assertTrue(service.getCallSession() != null);
        List<CallRecord> records = service.listCallRecords();
        CallRecord record = records.get(records.size() - 1);
        assertEquals("7007", record.getDailNumber());
        assertEquals(2, record.getCallStatus());
        assertEquals("Room 7", record.getDisplayName());
    }

    @Test
    public void rejectingEndsTheCall() throws Exception {
        JalrovikCallActivity screen = ringing();

        screen.findViewById(R.id.call_hang_up).performClick();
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

    private static String state(JalrovikCallActivity screen) {
        return ((TextView) screen.findViewById(R.id.call_state)).getText().toString();
    }
}
