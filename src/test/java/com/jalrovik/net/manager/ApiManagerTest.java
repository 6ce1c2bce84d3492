/*
 * Exercises ApiManager's REST clients against a local CloudServer. setUp points the clients at the
 * server, clears the security key and initialises the manager. guestLogin then logs in anonymously
 * and installs the returned key and user id, which later calls carry. The tests cover a 401 before
 * login, a 204 for no news, the final paths of the clients' requests, a PUT to a given address,
 * and clients rebuilt after the server changes.
 */
package com.jalrovik.net.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrovik.net.api.CloudMeetingService;
import com.jalrovik.net.api.ContactClient;
import com.jalrovik.net.api.NemoClient;
import com.jalrovik.net.api.UrlClient;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.android.rx.Recorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        pointAt(server);
        // The security key is static state shared across tests, so it is cleared before init, and
        // a test that does not log in runs unsigned.
        ApiManager.getInstance().setSecurityKey(null);
        ApiManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen's way: the host in the server field, the port after its ':'. */
    private static void pointAt(CloudServer target) {
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(target.getPort()));
        NetManager.reset();
    }

    private long guestLogin() throws InterruptedException {
        // The anonymous login's body is read as a map: its securityKey is installed for signing,
        // and userProfile.id becomes NetManager's user id.
        Map<?, ?> login = (Map<?, ?>) Recorder.call(ApiManager.getInstance()
                .anonymousLogin(HashUtils.toRequestBody(Collections.singletonMap("account", "guest")))).value;
        ApiManager.getInstance().setSecurityKey((String) login.get("securityKey"));
        long userId = ((Number) ((Map<?, ?>) login.get("userProfile")).get("id")).longValue();
        NetManager.setUserId(userId);
        return userId;
    }

    @Test
    public void signedInCallsWorkWithTheKeyOfTheLogin() throws Exception {
        // No key has been set yet, so the server refuses with a 401 and a JSON error body carrying
        // the same code.
        Recorder<Object> refused = Recorder.call(ApiManager.getInstance().getNemoClient().getUserConfig(1));
        assertEquals(401, refused.httpError.code());
        assertTrue(refused.isJSON);
        assertTrue(refused.errorBody.contains("\"errorCode\":401"));

        long userId = guestLogin();
        Recorder<Object> config = Recorder.call(ApiManager.getInstance().getNemoClient().getUserConfig(userId));
        assertTrue(config.isJSON);
        assertEquals(userId, ((Number) ((Map<?, ?>) config.value).get("userId")).longValue());
    }

    @Test
    public void noNewsComesAsNoContent() throws Exception {
        guestLogin();
        // Recorder reports the empty 204 through httpError, with no value and no JSON.
        Recorder<Object> news = Recorder.call(ApiManager.getInstance().getNewsMessage(0, "request"));
        assertEquals(204, news.httpError.code());
        assertFalse(news.isJSON);
        assertNull(news.value);
    }

    @Test
    public void pseudoHeadersBecomeThePathAndTheKeyGoesOnEachRequest() throws Exception {
        long userId = guestLogin();
        List<Request> sent = new ArrayList<>();
        // The interceptor records each request as it is sent and passes it on unchanged, so the
        // assertions see the final URL.
        Interceptor recorder = chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        };
        NemoClient nemoClient = new NemoClient(context, Collections.singletonList(recorder));
        Recorder.call(nemoClient.getServerConfig());
        Recorder.call(nemoClient.getUserMessages(userId, "0"));
        Map<?, ?> merge = (Map<?, ?>) Recorder.call(new ContactClient(context, null).getMergePrivilege()).value;
        // The version address is built by hand from the web server URL and fetched as a raw URL.
        String versionUrl = NetManager.getInstance().getWebServerUrl() + "/api/rest/en/version";
        String version = Recorder.call(new UrlClient(context).getRawEmpty(versionUrl)).value.string();

        assertEquals(Boolean.FALSE, ((Map<?, ?>) merge.get("data")).get("mergePrivilege"));
        assertTrue(version.contains("\"devRevision\":6528"));

        // The expected paths show each call's API version and prefix merged into the path, with
        // the user id put into the v3 message path.
        assertEquals("/api/rest/v2/en/getServerConfig", sent.get(0).url().encodedPath());
        assertEquals("/api/rest/v3/en/user/" + userId + "/message", sent.get(1).url().encodedPath());
        assertEquals("/api/rest/console/v1/en/exbuffet/enterprise/merge/privilege", sent.get(2).url().encodedPath());
        assertEquals("/api/rest/en/version", sent.get(3).url().encodedPath());
        // Every request, the raw URL fetch included, must carry the login's key as a query
        // parameter and no RestVersion header.
        for (Request request : sent) {
            assertEquals(ApiManager.getSecurityKey(), request.url().queryParameter("securityKey"));
            assertNull(request.header("RestVersion"));
        }
    }

    @Test
    public void theIdListIsPutAtTheGivenAddress() throws Exception {
        List<Request> sent = new ArrayList<>();
        Interceptor recorder = chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        };
        String url = NetManager.getInstance().getWebServerUrl() + "/ids";
        // Only the method of the single recorded request is asserted.
        Recorder.call(new CloudMeetingService(context, Collections.singletonList(recorder)).putUrlWithIds(url, new long[] {1, 2}));
        assertEquals("PUT", sent.get(0).method());
    }

    @Test
    public void aServerChangeRebuildsTheClients() throws Exception {
        // A register call makes the server issue a verification code for the number, which the
        // test reads back from the server.
        Recorder.call(ApiManager.getInstance().getAccountService().register("13800000001", false, null));
        assertNotNull(server.getVerificationCode("13800000001"));

        CloudServer other = CloudServer.start();
        try {
            // After pointAt resets NetManager, the service ApiManager hands out must reach the new
            // server, and the old server must have no code for the new number.
            pointAt(other);
            Recorder<Object> issued = Recorder.call(ApiManager.getInstance().getAccountService()
                    .register("13800000002", false, null));
            assertNotNull(issued.value);
            assertNotNull(other.getVerificationCode("13800000002"));
            assertNull(server.getVerificationCode("13800000002"));
        } finally {
            other.stop();
        }
    }
}
