package com.jalrovik.net.download.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvirex.android.enterprise2.HttpClient;
import com.valvirex.util.JsonUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.CloudServer;

public class ApkDownloaderTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAnnouncedApkIsDownloadedWithProgressToTheEnd() throws Exception {
        server.publishRelease(7, "new");
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getPort() + "/api/rest/en/version?platform=android")
                .header("RestVersion", "EMPTY").build();
        Response response = HttpClient.getInstance().execute(request).blockingFirst();
        Map<?, ?> version = JsonUtils.fromJson(response.body().string(), Map.class);
        assertEquals(7, ((Number) version.get("versionCode")).intValue());

        List<long[]> progress = new ArrayList<>();
        byte[] apk = new ApkDownloader("https://cloud.example",
                (current, contentLength, done) -> progress.add(new long[]{current, contentLength, done ? 1 : 0}))
                .download((String) version.get("appUrl")).map(body -> body.bytes()).blockingFirst();

        assertEquals(version.get("md5"), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        long[] last = progress.get(progress.size() - 1);
        assertEquals(apk.length, last[0]);
        assertEquals(apk.length, last[1]);
        assertEquals(1, last[2]);
        assertTrue(progress.size() > 2);
    }
}
