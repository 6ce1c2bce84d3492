/*
 * Opens the web page host as a user reaches it, logging in through openSettings, pressing the
 * new-features row and building WebPageActivity from the intent that row started. Tests drive it
 * through two entries: callBridge invokes a method of the page's JavaScript interface as a script
 * would, and follow hands a URL to the WebView client's shouldOverrideUrlLoading as the WebView
 * would on navigation, then flushes the main looper. Results are read from the shadow activity's
 * started intents, the WebView shadow's last loaded URL and headers, and the requests recorded by
 * the WeChat and Weibo fakes. The static WeChat request list is cleared in setUp; login data, the
 * security key and the server are reset in tearDown.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valvirex.android.AppLauncher.callBridge;
import static com.valvirex.android.AppLauncher.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrovik.net.manager.ApiManager;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.view.dialog.PriceTicketsDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import server.CloudServer;

/**
 * The page host, opened from the app's start as the settings screen's new-features row opens it:
 * the URL it loads, the window.jalrovik bridge as a page calls it, and the links it intercepts as
 * the WebView hands them over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class WebPageActivityTest {

    private CloudServer server;

    private WebPageActivity activity;

    /**
     * Its shadow exposes the installed client, the last loaded URL and headers, and the registered
     * JavaScript interfaces.
     */
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        // Static and shared across tests, so it is emptied before each one for lastWeChatRequest
        // and emptiness checks to see only this test's requests.
        AppLauncher.WECHAT_REQUESTS.clear();
        AppLauncher.openSettings(server, "+86-13800000016").findViewById(R.id.layout_newfeature).performClick();
        // The row's intent is awaited with a 10000 timeout and the activity built from it; the
        // settings screen itself is not kept.
        activity = (WebPageActivity) AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        new DatabaseAccessor().deleteLoginData();
        ApiManager.getInstance().setSecurityKey(null);
        server.stop();
    }

    private String page(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private boolean follow(String url) {
        // True means the client took the URL itself and the WebView would not load it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void theUrlCarriesTheAppsParameters() {
        // The host appends the app's parameters to the page URL; the query is parsed back to check
        // each one.
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/page/newFeature", loaded.getPath());
        assertNotNull(loaded.getQueryParameter("appVersion"));
        assertEquals("android", loaded.getQueryParameter("platform"));
        assertEquals("rflink", loaded.getQueryParameter("customizedkey"));
        assertNotNull(loaded.getQueryParameter("locale"));
    }

    @Test
    public void bridgeSetsTheTitleAndHandsBackTheProfile() throws Exception {
        // Both bridge methods write the same title view.
        callBridge(webView, "setTitle", "Plans");
        assertEquals("Plans", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        callBridge(webView, "setWebViewTitle", "Meetings");
        assertEquals("Meetings", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        String profile = (String) callBridge(webView, "getUserProfile");
        // Only the opening brace of a JSON object is checked; the profile text is the failure
        // message.
        assertTrue(profile, profile.startsWith("{"));
    }

    @Test
    public void bridgeClosesAndGoesToTheMainScreen() throws Exception {
        callBridge(webView, "goMain");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        callBridge(webView, "close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksCopyDialAndCloseToTheMainScreen() {
        String text = "Meeting 10001";
        // The text travels Base64-encoded, without line breaks, in the copied parameter; the
        // client decodes it onto the clipboard and claims the URL.
        assertTrue(follow("jalrovik://clipboard?copied=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());

        // tel: links open the dialer with ACTION_DIAL, unlike the settings hotline's ACTION_CALL.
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
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The password parameter is empty; the call screen starts after asynchronous work, so it
        // is awaited.
        follow("valvirex-call://call?nemoNumber=188188&password=");
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());

        // With a device id the watch link starts the call screen directly and carries the ring
        // reminder flag as an extra.
        follow("valvirex-watch://watch?deviceid=42&allowRingReminder=true");
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(JalrovikCallActivity.class.getName(), watch.getComponent().getClassName());
        assertTrue(watch.getBooleanExtra("key_ring_reminder", false));
        // Drains every intent still queued, so the final check sees only what the id-less watch
        // link starts.
        while (started() != null) {
            // what was asked of Android on the way
        }
        // Without a device id the link is still claimed, yet nothing is started.
        assertTrue(follow("valvirex-watch://watch?allowRingReminder=true"));
        assertNull(started());
    }

    @Test
    public void aPageFromElsewhereLoadsWithoutTheBridgeOrFileAccess() {
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // A page on the same server keeps the interface registered; after an outside host is
        // loaded it is no longer registered.
        follow(page("/page/next"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("jalrovik"));
        follow("https://news.example/today");
        assertEquals("https://news.example/today", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("jalrovik"));
    }

    @Test
    public void aPageWithShareInfoShowsTheShareButton() {
        // Finishing a page whose URL has a shareType query makes the share button visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page("/page/live/7?shareType=live"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_share_image).getVisibility());
    }

    @Test
    public void anInviteShareWithNoLoginSharesNothing() throws Exception {
        new DatabaseAccessor().deleteLoginData();
        // The params field is a JSON string inside the JSON argument, hence the doubled escaping;
        // with login data deleted first, no WeChat request may be recorded.
        callBridge(webView, "shareToWeChat", "{\"from\":\"voucher\",\"shareType\":\"mp\",\"content\":{\"params\":"
                + "\"{\\\"type\\\":\\\"invite\\\"}\"}}");
        assertTrue(AppLauncher.WECHAT_REQUESTS.isEmpty());
    }

    @Test
    public void sendLogLinkUploadsTheLogs() throws Exception {
        // A page link with send_log=yes uploads the logs named after the title, so the key must
        // end with "_No sound"; up to 500 settle calls are allowed.
        follow(page("/page/bbs?send_log=yes&title=No%20sound"));
        Map<String, List<String>> uploads = server.getLogUploads();
        for (int i = 0; i < 500 && uploads.isEmpty(); i++) {
            settle();
            uploads = server.getLogUploads();
        }
        assertTrue(uploads.keySet().toString(), uploads.keySet().iterator().next().endsWith("_No sound"));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SendMessageToWX.Req lastWeChatRequest() {
        List<?> requests = AppLauncher.WECHAT_REQUESTS;
        // Throws IndexOutOfBoundsException when no request was recorded.
        return (SendMessageToWX.Req) requests.get(requests.size() - 1);
    }

    @Test
    public void shareLinkSharesThePageToWeChatAndWeiboAndReportsIt() throws Exception {
        String link = page("/page/live/7");
        // The link and thumbnail go in unencoded; they hold no '&' or '?', so each parses as a
        // single parameter.
        String share = "valvirex-share://share?shareTitle=Launch&shareDescription=Watch&shareUrl=" + link
                + "&shareThumbnail=" + page("/images/live.png");
        follow(share);
        // Presses one target in the share chooser the link opened.
        AppLauncher.chooseShareTarget(activity, R.id.button_share_webchat_friend);
        assertEquals(link, ((WXWebpageObject) lastWeChatRequest().message.mediaObject).webpageUrl);
        // The thumbnail is downloaded to this file for the WeChat message.
        assertTrue(new File(WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE).exists());

        // Each chooser handles one share, so the link is followed again for Weibo.
        follow(share);
        AppLauncher.chooseShareTarget(activity, R.id.button_share_weibo);
        List<SendMultiMessageToWeiboRequest> weibo = WeiboShareSDK.getSentRequests();
        assertEquals(link, weibo.get(weibo.size() - 1).multiMessage.mediaObject.actionUrl);

        // The server must receive reports for this link in the order WeChat then Weibo, awaited
        // until two arrive.
        assertEquals(Arrays.asList(WebBusinessActivity.WECHAT, WebBusinessActivity.WEIBO),
                AppLauncher.awaitReportedShares(server, link, 2));
    }

    @Test
    public void pageSharesAMeetingToWeChatAndALiveShowToMoments() throws Exception {
        // The desc field is itself a JSON string; the mini-program path is built from the URL's
        // last segment "abc123" as share code and the logged-in user's name.
        callBridge(webView, "shareToWeChat", "{\"from\":\"schedule\",\"shareType\":\"mp\",\"content\":{\"url\":"
                + "\"http://127.0.0.1/page/s/abc123\",\"desc\":\"{\\\"topic\\\":\\\"Weekly sync\\\","
                + "\\\"startTime\\\":\\\"2024-05-01 10:00\\\",\\\"conferenceNumber\\\":\\\"10001\\\"}\"}}");
        String path = ((WXMiniProgramObject) lastWeChatRequest().message.mediaObject).path;
        assertTrue(path, path.startsWith("/pages/share/main?shareCode=abc123&") && path.contains("userName=Ann"));

        String link = page("/page/live/7");
        callBridge(webView, "shareToMoments", "{\"from\":\"live\",\"shareType\":\"card\",\"content\":{\"url\":\"" + link
                + "\",\"title\":\"Launch\",\"desc\":\"Watch\",\"img\":\"" + page("/images/live.png") + "\"}}");
        // Waits up to 250 settle calls until the Moments request joins the earlier mini-program
        // one.
        for (int i = 0; i < 250 && AppLauncher.WECHAT_REQUESTS.size() < 2; i++) {
            settle();
        }
        SendMessageToWX.Req moments = lastWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(link, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
    }

    @Test
    public void scanQRCodeHandsTheScannedTextToThePage() throws Exception {
        // The argument names the page's callback; the host starts the scanner for a result.
        callBridge(webView, "scanQRCode", "onScanned");
        Intent scan = started();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scan).setup().get();
        // The scanner is built separately, so its calling activity is set and its result handed
        // back with receiveResult by hand.
        shadowOf(scanner).setCallingActivity(activity.getComponentName());
        ((EditText) scanner.findViewById(R.id.scan_qr_code_content)).setText("NC20-7");
        scanner.findViewById(R.id.scan_qr_code_confirm).performClick();
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The scanned text reaches the page as a loaded script URL calling the named callback.
        assertEquals("Javascript:onScanned('NC20-7')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void useTicketWithNoEnterpriseOffersToCreateOne() throws Exception {
        // For a user with no enterprise, the dialog's ticket button starts
        // CreateEnterpriseActivity.
        callBridge(webView, "goToUseTicket", "onUse");
        PriceTicketsDialog tickets = (PriceTicketsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("priceTicketDialog");
        assertTrue(tickets.isVisible());
        tickets.getDialog().findViewById(R.id.bt_tickets).performClick();
        assertEquals(CreateEnterpriseActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void redirectOpensAPageGoBackClosesAndForwardReplacesThisOne() throws Exception {
        callBridge(webView, "redirect", "meetings", "Meetings", false);
        // The redirect path is appended to the H5 page URL header; the host stays open.
        assertEquals(H5PageManager.getInstance().getH5PageUrlHeader() + "meetings",
                started().getStringExtra(WebPageActivity.KEY_URL));
        assertFalse(activity.isFinishing());
        callBridge(webView, "webViewGoBack");
        assertTrue(activity.isFinishing());
        // Going back finishes the host and sets the refresh flag in AppPreferences2.
        assertTrue(AppPreferences2.getInstance().isNeedRefresh());
        // forward passes a full URL, which reaches the new page unchanged.
        callBridge(webView, "forward", page("/page/next"), "Next", true);
        assertEquals(page("/page/next"), started().getStringExtra(WebPageActivity.KEY_URL));
    }

    @Test
    public void paymentLinksGoToTheSystemAndTenpayGetsItsReferer() {
        // Payment app schemes leave the WebView as ACTION_VIEW intents carrying the URL unchanged.
        follow("alipays://platformapi/startapp?appId=20000067");
        Intent alipay = started();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startapp?appId=20000067", alipay.getDataString());
        follow("weixin://wap/pay?prepayid=wx1");
        assertEquals("weixin://wap/pay?prepayid=wx1", started().getDataString());
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        follow(tenpay);
        assertEquals(tenpay, shadowOf(webView).getLastLoadedUrl());
        // The tenpay page is loaded in the WebView itself, with a Referer header added.
        assertEquals("http://www.vendor.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void videoLinkPlaysInThePlayer() throws Exception {
        String video = page("/video/launch.mp4");
        // The video URL travels Base64-encoded in playurl; the started player sets it on its
        // VideoView and starts playback.
        follow("jalrovik://play?playurl=" + Base64.encodeToString(video.getBytes(), Base64.NO_WRAP));
        Activity player = AppLauncher.start(started());
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.web_page_video));
        assertEquals(video, videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }
}
