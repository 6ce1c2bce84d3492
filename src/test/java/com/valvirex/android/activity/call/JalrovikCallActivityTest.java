package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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

    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        Application application = RuntimeEnvironment.getApplication();
        NemoAppService nemoAppService = Robolectric.setupService(NemoAppService.class);
        IBinder binder = nemoAppService.onBind(new Intent(application, NemoAppService.class));
        ComponentName name = new ComponentName(application, NemoAppService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IntentActions.Service.getNemoService(application)), name, binder);
        service = IServiceAIDL.Stub.asInterface(binder);
        service.registerMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        }));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Message next(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Message message = messages.poll();
            if (message != null && message.what == what) {
                return message;
            }
            if (message == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no message " + what);
    }

    private void logIn() throws Exception {
        service.loginWechat(new WechatLoginParams("code7", "sn", "hw", 2, null, "15", "model", "phone",
                null, "1.0", "rflink", "com.valvirex.android", null));
        WechatUserInfoResponse unbound = (WechatUserInfoResponse) next(4080).obj;
        service.requestSmsCode(PHONE, "sn", "smsWeChatLogin");
        next(4081);
        service.wechatBindPhone(new WechatBindPhoneParams(unbound.getUuid(), PHONE,
                server.getVerificationCode(PHONE), null, "Ann", "sn", "hw", 2, null, "model", "15", "phone",
                null, "1.0", "rflink", "com.valvirex.android"));
        next(4080);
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
        logIn();
        service.setFlags(true, true);
        next(4520);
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
        logIn();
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

    private static TextView farEnd(LinearLayout cells) {
        return (TextView) cells.getChildAt(cells.getChildCount() - 1);
    }
}
