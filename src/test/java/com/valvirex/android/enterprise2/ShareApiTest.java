/*
 * Logs a WeChat user into a local CloudServer, then follows one cloud meeting room through
 * ShareApi: it lists the user's rooms, looks up the first room's number, and checks a password
 * against it. Recorder.call waits for each ShareApi result and exposes its value, the isJSON flag
 * and any HTTP error.
 */
package com.valvirex.android.enterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.rx.Recorder;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ShareApiTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(server.getPort()));
        NetManager.reset();
        ApiManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRoomOfAWechatUserIsFoundDialledAndChecked() throws Exception {
        String phone = "13800000003";
        long userId = AppLauncher.logInByWeChat(server, phone, "wx-1").getUserProfile().getId();

        // The first listed room supplies the meeting number that the next calls use.
        List<?> rooms = (List<?>) Recorder.call(ShareApi.getInstance().fetchCloudMeetingRoom(userId)).value;
        String number = (String) ((Map<?, ?>) rooms.get(0)).get("meetingNumber");
        assertNotNull(number);

        Recorder<Object> info = Recorder.call(ShareApi.getInstance().getCallUrlInfo(number));
        // Looking up the number reports it as a CONFERENCE.
        assertEquals("CONFERENCE", ((Map<?, ?>) info.value).get("numberType"));

        // An empty password comes back as a JSON answer for a real room, while the unknown number
        // 999 ends in an HTTP 404 error.
        assertTrue(Recorder.call(ShareApi.getInstance().checkConferencePwd(number, "")).isJSON);
        assertEquals(404, Recorder.call(ShareApi.getInstance().checkConferencePwd("999", "")).httpError.code());
    }
}
