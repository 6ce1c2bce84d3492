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
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.service.NemoAppService;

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
import org.robolectric.android.controller.ActivityController;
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

    private String logInAndFetchOwnRoom() throws Exception {
        service.loginWechat(new WechatLoginParams("code7", "sn", "hw", 2, null, "15", "model", "phone",
                null, "1.0", "rflink", "com.valvirex.android", null));
        WechatUserInfoResponse unbound = (WechatUserInfoResponse) next(4080).obj;
        service.requestSmsCode(PHONE, "sn", "smsWeChatLogin");
        next(4081);
        service.wechatBindPhone(new WechatBindPhoneParams(unbound.getUuid(), PHONE,
                server.getVerificationCode(PHONE), null, "Ann", "sn", "hw", 2, null, "model", "15", "phone",
                null, "1.0", "rflink", "com.valvirex.android"));
        next(4080);
        service.setFlags(true, true);
        next(4520);
        return service.getCloudMeetingRoom().getMeetingNumber();
    }

    @Test
    public void aCallOpensTheScreenConnectsAndHangingUpClosesIt() throws Exception {
        String number = logInAndFetchOwnRoom();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new MakeCallManager(host).call(number);

        Intent callIntent = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), callIntent.getComponent().getClassName());
        List<CallRecord> records = service.listCallRecords();
        assertEquals(number, records.get(0).getDailNumber());
        assertEquals(1, records.get(0).getCallStatus());

        ActivityController<JalrovikCallActivity> controller =
                Robolectric.buildActivity(JalrovikCallActivity.class, callIntent).setup();
        JalrovikCallActivity screen = controller.get();
        TextView state = (TextView) screen.findViewById(R.id.call_state);
        for (int i = 0; i < 100 && !screen.getString(R.string.jalrovik_call_in_call).equals(state.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(screen.getString(R.string.jalrovik_call_in_call), state.getText().toString());
        assertTrue(service.isConnected());
        assertNotNull(service.getCallSession());

        screen.findViewById(R.id.call_hang_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertFalse(service.isConnected());
        List<Intent> broadcasts = application.getBroadcastIntents();
        assertEquals(IntentActions.Receiver.CALL_STATE_CHANGE, broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
