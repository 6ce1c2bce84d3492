package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.rest.model.LoginParams;
import com.jalrovik.net.manager.ApiManager;
import android.Manifest;
import java.util.List;
import java.util.Map;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CloudServer;

/**
 * The page host: the URL it loads, the window.jalrovik bridge as a page calls it, and the links
 * it intercepts as the WebView hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    private CloudServer server;

    private WebPageActivity activity;

    private WebView webView;

    @Before
    public void setUp() {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(WebPageActivity.KEY_URL, page("/page/test"));
        activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String page(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** Calls a method of window.jalrovik as the page would. */
    private Object bridge(String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("jalrovik");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Lets work the bridge hands to a background thread come back to the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean follow(String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void theUrlCarriesTheAppsParameters() {
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/page/test", loaded.getPath());
        assertNotNull(loaded.getQueryParameter("appVersion"));
        assertEquals("android", loaded.getQueryParameter("platform"));
        assertEquals("rflink", loaded.getQueryParameter("customizedkey"));
        assertNotNull(loaded.getQueryParameter("locale"));
    }

    @Test
    public void bridgeSetsTheTitleAndHandsBackTheProfile() throws Exception {
        bridge("setTitle", "Plans");
        assertEquals("Plans", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        bridge("setWebViewTitle", "Meetings");
        assertEquals("Meetings", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        String profile = (String) bridge("getUserProfile");
        assertTrue(profile, profile.startsWith("{"));
    }

    @Test
    public void bridgeClosesAndGoesToTheMainScreen() throws Exception {
        bridge("goMain");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        bridge("close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksCopyDialAndCloseToTheMainScreen() {
        String text = "Meeting 10001";
        assertTrue(follow("jalrovik://clipboard?copied=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());

        follow("tel:01055500100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01055500100", dial.getDataString());

        follow("valvirex-close");
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callAndWatchLinksOpenTheCallScreen() throws Exception {
        activity.getAIDLService().updateLogin(new LoginParams("guest", null, "phone", "model", "15", "sn", 2));
        for (int i = 0; i < 500 && ApiManager.getSecurityKey() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        follow("valvirex-call://call?nemoNumber=188188&password=");
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());

        follow("valvirex-watch://watch?deviceid=42&allowRingReminder=true");
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(JalrovikCallActivity.class.getName(), watch.getComponent().getClassName());
        assertTrue(watch.getBooleanExtra("key_ring_reminder", false));
    }

    @Test
    public void sendLogLinkUploadsTheLogs() throws Exception {
        follow(page("/page/bbs?send_log=yes&title=No%20sound"));
        Map<String, List<String>> uploads = server.getLogUploads();
        for (int i = 0; i < 500 && uploads.isEmpty(); i++) {
            settle();
            uploads = server.getLogUploads();
        }
        assertTrue(uploads.keySet().toString(), uploads.keySet().iterator().next().endsWith("_No sound"));
    }
}
