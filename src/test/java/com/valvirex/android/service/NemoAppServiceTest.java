/*
 * Exercises NemoAppService only through its AIDL proxy, the way the screens do. setUp points the
 * app at a new CloudServer, deletes any stored login data so each test starts logged out, and
 * collects the service's replies. Each test then calls a service method and takes the matching
 * reply kind (4080, 4087, 4089, 4520) from the queue with AppLauncher.next.
 */
package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import app.remote.IServiceAIDL;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;

import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/**
 * The service as the screens use it: through IServiceAIDL, answering their Messenger, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NemoAppServiceTest {

    private static final String PHONE = "+86-13800000000";

    private BlockingQueue<Message> messages;

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        // Without this, a login stored by an earlier test would make the first isLoggedOut() check
        // fail.
        new DatabaseAccessor().deleteLoginData();
        service = IServiceAIDL.Stub.asInterface(AppLauncher.bindNemoAppService().onBind(null));
        messages = AppLauncher.messagesOf(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weChatLoginBoundToAPhoneKeepsTheUserLoggedIn() throws Exception {
        assertTrue(service.isLoggedOut());

        LoginResponse login = AppLauncher.logInByWeChat(service, messages, server, "code1", PHONE);

        assertFalse(service.isLoggedOut());
        assertEquals(login.getUserProfile().getId(), service.getUserProfileCurrent().getId());

        // These replies arrive only after setFlags: first the 4087 reply with arg1 200 and
        // isFromLoginActivity set, then the 4520 reply.
        service.setFlags(true, true);
        Message config = AppLauncher.next(messages, 4087);
        assertEquals(200, config.arg1);
        assertTrue(config.getData().getBoolean("isFromLoginActivity"));
        assertEquals(200, AppLauncher.next(messages, 4520).arg1);
        assertNotNull(service.getCloudMeetingRoom());

        // Passing null here is enough to log the user out.
        service.clearState(null);
        assertTrue(service.isLoggedOut());
    }

    @Test
    public void refusedLoginLeavesNoUser() throws Exception {
        // The server replacement refuses this account with error code 2004, which the service
        // returns in the reply's RestMessage.
        service.login(new LoginParams("nobody", "secret", "phone", "model", "15", "sn", 2));
        Message answer = AppLauncher.next(messages, 4080);
        assertEquals(2004, ((RestMessage) answer.obj).getErrorCode());
        assertTrue(service.isLoggedOut());
    }

    @Test
    public void guestLoginIsNoUserLogin() throws Exception {
        // updateLogin with the guest account still returns a LoginResponse, yet afterwards the
        // service counts as logged out.
        service.updateLogin(new LoginParams("guest", null, "phone", "model", "15", "sn", 2));
        assertTrue(AppLauncher.next(messages, 4089).obj instanceof LoginResponse);
        assertTrue(service.isLoggedOut());
    }
}
