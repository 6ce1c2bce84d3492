/*
 * Runs LoginManager against a local CloudServer and collects its replies from a "login"
 * ThreadedHandler in a queue. setUp clears the security key and resets NetManager before
 * ApiManager.init, so each test starts logged out. A guest login must leave the user id in
 * NetManager and the key in ApiManager. Failures arrive as code 4080, with either the server's
 * RestMessage and HTTP status or an IOException when the server is gone.
 */
package com.valvirex.android.enterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.utils.ThreadedHandler;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    private final ThreadedHandler handler = new ThreadedHandler("login") {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original after dispatch.
            messages.add(Message.obtain(msg));
        }
    };

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(server.getPort()));
        NetManager.reset();
        // The key is cleared so the guest test can only pass if this login sets it.
        ApiManager.getInstance().setSecurityKey(null);
        ApiManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginParams params(String account, String password) {
        // The other fields are fixed device details; only the account and password vary, with a
        // null password for the guest.
        return new LoginParams(account, password, "phone", "model", "15", "sn", 2);
    }

    /** The handler hears back on the main looper, which Robolectric runs here. */
    private Message next() throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms gives replies about ten
        // seconds to arrive; poll then waits one more second and returns null if nothing came.
        for (int i = 0; i < 1000 && messages.isEmpty(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return messages.poll(1, TimeUnit.SECONDS);
    }

    @Test
    public void guestLoginLeavesTheSessionSet() throws Exception {
        LoginManager.getInstance().anonymousLogin(handler, params("guest", null));
        Message message = next();
        // Code 4089 is the guest success reply, and its obj is the LoginResponse.
        assertEquals(4089, message.what);
        LoginResponse login = (LoginResponse) message.obj;
        assertEquals(login.getUserProfile().getId(), NetManager.getUserId());
        assertEquals(login.getSecurityKey(), ApiManager.getSecurityKey());
        // getIndentity is read as the model names it; a guest login reports "guest".
        assertEquals("guest", login.getIndentity());
    }

    @Test
    public void failuresReachTheHandlerAsTheLoginScreenReadsThem() throws Exception {
        LoginManager.getInstance().login(handler, false, params("nobody", "secret"));
        Message refused = next();
        assertEquals(4080, refused.what);
        // A refused login keeps the HTTP status in arg1 (400) and the server's error code (2004)
        // in the RestMessage.
        assertEquals(400, refused.arg1);
        assertEquals(2004, ((RestMessage) refused.obj).getErrorCode());

        // With the server stopped, the connection itself fails, and the same 4080 code now carries
        // the IOException.
        server.stop();
        LoginManager.getInstance().login(handler, false, params("nobody", "secret"));
        Message unreachable = next();
        assertEquals(4080, unreachable.what);
        assertTrue(unreachable.obj instanceof IOException);
    }
}
