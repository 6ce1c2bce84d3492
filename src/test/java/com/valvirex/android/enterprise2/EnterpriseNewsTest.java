/*
 * Starts a local CloudServer for each test, points the networking layer at it, and drives
 * EnterpriseManager and NewsManager through their handler/router entry points. Every reply lands
 * in one shared queue, whether it comes back to the "business" ThreadedHandler or is routed to the
 * main-looper handler registered under ACTIVITY_PROXY_MODULE. The tests take replies from that
 * queue by their message code through AppLauncher.next. setUp must run before any login so the
 * server, ServerConfig and NetManager are in place, and tearDown stops the server.
 */
package com.valvirex.android.enterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.EnterpriseResponse;
import com.valvirex.android.rest.model.EnterpriseParams;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;
import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;

/**
 * An admin's enterprise and the join request that reaches the admin's news, as the service drives
 * EnterpriseManager and NewsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseNewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One queue is fed by two handlers on different threads while the test thread reads it, so it
     * has to be a thread-safe blocking queue.
     */
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    private final ThreadedHandler handler = new ThreadedHandler("business") {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns, which would leave the test reading cleared fields.
            messages.add(Message.obtain(msg));
        }
    };

    private final MessageRouter router = new MessageRouter();

    private final DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(server.getPort()));
        // NetManager is reset before ApiManager.init so each test starts from its initial state,
        // whatever an earlier test logged in as.
        NetManager.reset();
        ApiManager.getInstance().init(context);
        // Replies the managers route to the activity proxy module are posted to the main looper;
        // collecting them here puts them in the same queue as direct handler replies.
        router.register(ModuleTag.ACTIVITY_PROXY_MODULE, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts the rows in the news database's message table, which is what the assertions use to
     * see whether news was stored.
     */
    private long storedNews() throws Exception {
        return databaseAccessor.getNewsDBHelper().getMessageDao().countOf();
    }

    @Test
    public void aJoinRequestReachesTheAdminsNews() throws Exception {
        LoginResponse admin = AppLauncher.logInByWeChat(server, "13800000011", "wx-admin");
        // The login is saved so the managers reading through databaseAccessor act as the admin.
        databaseAccessor.saveLoginResponse(admin);
        EnterpriseParams params = new EnterpriseParams();
        params.setName("Acme Works");
        params.setAdminUserProfileId(admin.getUserProfile().getId());
        EnterpriseManager.getInstance().createEnterprise(handler, router, ModuleTag.BUSINESS_MODULE, params, context, databaseAccessor);
        // Reply 5035 carries the created enterprise, and its id is kept for the join request
        // below.
        String enterpriseId = ((EnterpriseResponse) AppLauncher.next(messages, 5035).obj).getId();
        // Creating the enterprise is followed by a 10106 reply, after which exactly one news row
        // is stored.
        AppLauncher.next(messages, 10106);
        assertEquals(1, storedNews());

        // The same params a second time are refused: reply 5037 holds a Bundle whose JSON data
        // names error 8002.
        EnterpriseManager.getInstance().createEnterprise(handler, router, ModuleTag.BUSINESS_MODULE, params, context, databaseAccessor);
        Bundle refused = (Bundle) AppLauncher.next(messages, 5037).obj;
        assertTrue(refused.getBoolean("isJSON"));
        assertTrue(refused.getString("data").contains("8002"));

        // Logging in as the member switches the session, but the login is not saved, so the
        // database still holds the admin.
        AppLauncher.logInByWeChat(server, "13800000012", "wx-member");
        EnterpriseManager.getInstance().applyJoinEnterprise(handler, router, ModuleTag.BUSINESS_MODULE, context, enterpriseId, databaseAccessor);
        AppLauncher.next(messages, 5050);

        // The session is set back to the admin by hand, because the news fetch uses whatever key
        // and user id are current.
        ApiManager.getInstance().setSecurityKey(admin.getSecurityKey());
        NetManager.setUserId(admin.getUserProfile().getId());
        // A start of 0 fetches everything, so the member's join request arrives as the second
        // stored row.
        NewsManager.getInstance().getNewsMessage(handler, router, ModuleTag.BUSINESS_MODULE, 0, "news", databaseAccessor);
        AppLauncher.next(messages, 10106);
        assertEquals(2, storedNews());

        // nothing newer: 204, taken as success with nothing to store
        NewsManager.getInstance().getNewsMessage(handler, router, ModuleTag.BUSINESS_MODULE, Long.MAX_VALUE, "news", databaseAccessor);
        AppLauncher.next(messages, 10106);
        assertEquals(2, storedNews());
    }

    @Test
    public void theFuzzyMatchLimitOutlastsALaterAnswer() throws Exception {
        AppLauncher.logInByWeChat(server, "13800000013", "wx-seeker");
        long userId = NetManager.getUserId();
        // the fiftieth answer locked matching; a search sent before it answers now
        EnterpriseManager.getInstance().matchCount = 50;
        EnterprisePreferences2.getInstance().setMatchStartTime(userId, System.currentTimeMillis());
        EnterprisePreferences2.getInstance().setMatchLimited(userId, true);
        EnterpriseManager.getInstance().fuzzyMatchEnterprise(handler, router, ModuleTag.BUSINESS_MODULE, context, "Acme", databaseAccessor);
        // Reply 5046 answers the search; idling the main looper then runs anything that reply
        // posted before the lock is checked.
        AppLauncher.next(messages, 5046);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EnterprisePreferences2.getInstance().isMatchLimited(userId));
    }
}
