package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * The service as the screens use it: through IServiceAIDL, answering their Messenger, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NemoAppServiceTest {

    private static final String PHONE = "+86-13800000000";

    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        new DatabaseAccessor().deleteLoginData();
        NemoAppService nemoAppService = Robolectric.setupService(NemoAppService.class);
        service = IServiceAIDL.Stub.asInterface(
                nemoAppService.onBind(new Intent(RuntimeEnvironment.getApplication(), NemoAppService.class)));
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

    @Test
    public void weChatLoginBoundToAPhoneKeepsTheUserLoggedIn() throws Exception {
        assertTrue(service.isEnabled());

        service.loginWechat(new WechatLoginParams("code1", "sn", "hw", 2, null, "15", "model", "phone",
                null, "1.0", "rflink", "com.valvirex.android", null));
        WechatUserInfoResponse unbound = (WechatUserInfoResponse) next(4080).obj;

        service.requestSmsCode(PHONE, "sn", "smsWeChatLogin");
        assertEquals(200, next(4081).arg1);
        service.wechatBindPhone(new WechatBindPhoneParams(unbound.getUuid(), PHONE,
                server.getVerificationCode(PHONE), null, "Ann", "sn", "hw", 2, null, "model", "15", "phone",
                null, "1.0", "rflink", "com.valvirex.android"));
        LoginResponse login = (LoginResponse) next(4080).obj;

        assertFalse(service.isEnabled());
        assertEquals(login.getUserProfile().getId(), service.getUserProfileCurrent().getId());

        service.setFlags(true, true);
        Message config = next(4087);
        assertEquals(200, config.arg1);
        assertTrue(config.getData().getBoolean("isFromLoginActivity"));
        assertEquals(200, next(4520).arg1);
        assertNotNull(service.getCloudMeetingRoom());

        service.clearState(null);
        assertTrue(service.isEnabled());
    }

    @Test
    public void refusedLoginLeavesNoUser() throws Exception {
        service.login(new LoginParams("nobody", "secret", "phone", "model", "15", "sn", 2));
        Message answer = next(4080);
        assertEquals(2004, ((RestMessage) answer.obj).getErrorCode());
        assertTrue(service.isEnabled());
    }

    @Test
    public void guestLoginIsNoUserLogin() throws Exception {
        service.updateLogin(new LoginParams("guest", null, "phone", "model", "15", "sn", 2));
        assertTrue(next(4089).obj instanceof LoginResponse);
        assertTrue(service.isEnabled());
    }
}
