package com.valvirex.android.enterprise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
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
        Recorder.call(ApiManager.getInstance().getAccountService().register(phone, false, null));
        WechatBindPhoneParams bind = new WechatBindPhoneParams("wx-1", phone, server.getVerificationCode(phone),
                "", "Ann", "sn", "hw", 2, "", "model", "15", "phone", "", "1", "", "app");
        Map<?, ?> login = (Map<?, ?>) ((Map<?, ?>) Recorder.call(
                ApiManager.getInstance().wechatBindPhone(HashUtils.toRequestBody(bind))).value).get("data");
        ApiManager.getInstance().setSecurityKey((String) login.get("securityKey"));
        long userId = ((Number) ((Map<?, ?>) login.get("userProfile")).get("id")).longValue();

        List<?> rooms = (List<?>) Recorder.call(ShareApi.getInstance().fetchCloudMeetingRoom(userId)).value;
        String number = (String) ((Map<?, ?>) rooms.get(0)).get("meetingNumber");
        assertNotNull(number);

        Recorder<Object> info = Recorder.call(ShareApi.getInstance().getCallUrlInfo(number));
        assertEquals("CONFERENCE", ((Map<?, ?>) info.value).get("numberType"));

        assertTrue(Recorder.call(ShareApi.getInstance().checkConferencePwd(number, "")).isJSON);
        assertEquals(404, Recorder.call(ShareApi.getInstance().checkConferencePwd("999", "")).httpError.code());
    }
}
