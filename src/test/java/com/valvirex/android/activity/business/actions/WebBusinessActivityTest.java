/*
 * Exercises WebBusinessActivity's JavaScript bridge and its URL handling. setUp starts a
 * CloudServer, points the app at it, binds NemoAppService and clears recorded WeChat requests. It
 * then clicks the help row on the screen that AppLauncher.openSettings returns, starts the
 * activity from the resulting intent and keeps its WebView. Tests either call bridge methods with
 * callBridge or push URLs through the WebViewClient with follow. They then check started intents,
 * SDK-recorded requests, views, or the URL last loaded into the WebView, which is how the activity
 * calls back into the page.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valvirex.android.AppLauncher.callBridge;
import static com.valvirex.android.AppLauncher.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.jalrovik.net.manager.ApiManager;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.service.NemoAppService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CloudServer;

/**
 * The business page host, opened as the settings screen's help row opens it: window.jalrovik as
 * a page calls it, against the server replacement with NemoAppService bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class WebBusinessActivityTest {

    private CloudServer server;

    private WebBusinessActivity activity;

    private WebView webView;

    /**
     * Kept so a test can drive the call engine directly, as the recent-call test does.
     */
    private NemoAppService nemoAppService;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        nemoAppService = AppLauncher.bindNemoAppService();
        // Cleared because lastWeChatRequest reads the final entry, so requests left from earlier
        // tests are not mistaken for this test's.
        AppLauncher.WECHAT_REQUESTS.clear();
        AppLauncher.openSettings(server, "+86-13800000015").findViewById(R.id.action_item_faq).performClick();
        // This waits for the next started intent, bounded by the given timeout, instead of reading
        // it at once as the recommend test does.
        activity = (WebBusinessActivity) AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        // Clearing the stored login data and the API security key removes the session state, so it
        // does not carry into the next test.
        new DatabaseAccessor().deleteLoginData();
        ApiManager.getInstance().setSecurityKey(null);
        server.stop();
    }

    /**
     * Each call takes the next intent the activity started, so two calls consume two intents.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asks the activity's WebViewClient to handle the URL as a page navigation would, then returns
     * the URL the WebView last loaded. If the client loaded nothing, that is the earlier URL.
     */
    private String follow(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aPageFromElsewhereLoadsWithoutTheBridgeOrFileAccess() {
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The bridge is present on the start page. The check below shows that leaving for an
        // outside page removes it, while file access stays off throughout.
        assertNotNull(shadowOf(webView).getJavascriptInterface("jalrovik"));
        assertEquals("https://news.example/today", follow("https://news.example/today"));
        assertNull(shadowOf(webView).getJavascriptInterface("jalrovik"));
    }

    @Test
    public void onlyTheServersVotePagesGetTheUsersKeys() {
        // A vote page on the local server's own host and port.
        String vote = "http://127.0.0.1:" + server.getPort() + "/vote/5/questionnaire?questionnaireId=5";
        String loaded = follow(vote);
        // The keys are appended as query parameters: the URL keeps its query and then gains &h=
        // and &sk=.
        assertTrue(loaded, loaded.startsWith(vote + "&h=") && loaded.contains("&sk="));
        // The vote path appears here only inside a query value on a foreign host, and no sk
        // parameter may appear, so a substring match on the URL would not pass this check.
        loaded = follow("https://news.example/item?from=videoconf.example/vote");
        assertFalse(loaded, loaded.contains("sk="));
    }

    @Test
    public void makeCallOpensTheCallScreen() throws Exception {
        // Camera and microphone are granted before the bridge call; with both granted, the call
        // screen is the expected outcome.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        callBridge(webView, "makeCall", "188188", false, false);
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void theEndOfACallUpdatesThePagesRecentCalls() throws Exception {
        // Registers the page for recentCallUpdate messages. The array is cast to Object so varargs
        // passes it as one argument instead of spreading its elements.
        callBridge(webView, "setMessageCallback", (Object) new String[]{"recentCallUpdate"});
        nemoAppService.getCallEngine().raiseIncomingCall("7007@HARD", "Room 7", "7007");
        // The incoming call only records an intent; starting it brings up the call screen that is
        // hung up below.
        Activity screen = AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        settle();
        // Loading about:blank resets the last loaded URL, so the later check can only match a
        // message sent after the hang-up.
        webView.loadUrl("about:blank");
        screen.findViewById(R.id.call_hang_up).performClick();
        settle();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The activity delivers messages by loading a Javascript: URL that calls messageHandler
        // with the message name and the call data.
        assertTrue(loaded, loaded.startsWith("Javascript:messageHandler(") && loaded.contains("recentCallUpdate")
                && loaded.contains("7007"));
    }

    @Test
    public void sharesReachWeChatMomentsAndWeWork() throws Exception {
        // desc is itself a JSON string inside the content object, which is why its quotes are
        // escaped twice.
        callBridge(webView, "shareToWeChat", "{\"from\":\"schedule\",\"shareType\":\"mp\",\"content\":{\"url\":"
                + "\"http://127.0.0.1/page/s/abc123\",\"desc\":\"{\\\"topic\\\":\\\"Weekly sync\\\","
                + "\\\"startTime\\\":\\\"2024-05-01 10:00\\\",\\\"conferenceNumber\\\":\\\"10001\\\"}\"}}");
        SendMessageToWX.Req chat = lastWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        String path = ((WXMiniProgramObject) chat.message.mediaObject).path;
        // The mini-program path takes shareCode from the last segment of the share URL and also
        // carries the user name.
        assertTrue(path, path.startsWith("/pages/share/main?shareCode=abc123&") && path.contains("userName=Ann"));

        callBridge(webView, "shareToMoments", "http://127.0.0.1/page/1", "Weekly sync", "Join us", "");
        SendMessageToWX.Req moments = lastWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("http://127.0.0.1/page/1", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        callBridge(webView, "shareToEnterpriseWeixin", "http://127.0.0.1/page/1", "Weekly sync",
                "{\"startTime\":\"2024-05-01 10:00\",\"topic\":\"Weekly sync\"}", null);
        // The enterprise share goes out as a plain ACTION_SEND intent whose text includes the
        // link.
        Intent weWork = started();
        assertEquals(Intent.ACTION_SEND, weWork.getAction());
        assertTrue(weWork.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/page/1"));
    }

    @Test
    public void shareLinkSharesThePageToMomentsAndReportsIt() throws Exception {
        String link = "http://127.0.0.1:" + server.getPort() + "/page/live/7";
        // A valvirex-share: URL is intercepted and not loaded. Its query carries the title,
        // description, link and thumbnail for the share choice.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "valvirex-share://share?shareTitle=Launch"
                + "&shareDescription=Watch&shareUrl=" + link + "&shareThumbnail=http://127.0.0.1:" + server.getPort()
                + "/images/live.png");
        assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("valvirex-share:"));
        // Picks the moments button in the share chooser that the intercepted URL opened.
        AppLauncher.chooseShareTarget(activity, R.id.button_share_webchat_circle);
        SendMessageToWX.Req moments = lastWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(link, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        // The share is also reported to the server. awaitReportedShares waits for one report for
        // this link, and that report must name MOMENTS.
        assertEquals(Collections.singletonList(WebBusinessActivity.MOMENTS), AppLauncher.awaitReportedShares(server, link, 1));
    }

    @Test
    public void aSecondMeetingShareWithNoParamsSharesItsOwnCode() throws Exception {
        // The same desc JSON is reused by both shares below.
        String desc = "\"desc\":\"{\\\"topic\\\":\\\"Weekly sync\\\",\\\"startTime\\\":\\\"2024-05-01 10:00\\\","
                + "\\\"conferenceNumber\\\":\\\"10001\\\"}\"";
        // The first share carries an explicit shareCode in params.
        callBridge(webView, "shareToWeChat", "{\"from\":\"schedule\",\"shareType\":\"mp\",\"content\":{\"url\":"
                + "\"http://127.0.0.1/page/s/abc123\",\"params\":\"{\\\"shareCode\\\":\\\"abc123\\\"}\"," + desc + "}}");
        // The second share has no params, so its code must come from its own URL and not from the
        // first share's params; the path must show xyz789.
        callBridge(webView, "shareToWeChat", "{\"from\":\"schedule\",\"shareType\":\"mp\",\"content\":{\"url\":"
                + "\"http://127.0.0.1/page/s/xyz789\"," + desc + "}}");
        String path = ((WXMiniProgramObject) lastWeChatRequest().message.mediaObject).path;
        assertTrue(path, path.startsWith("/pages/share/main?shareCode=xyz789&"));
    }

    private static SendMessageToWX.Req lastWeChatRequest() {
        // setUp clears the list, so the last entry belongs to the current test. The call throws if
        // nothing was recorded.
        List<?> requests = AppLauncher.WECHAT_REQUESTS;
        return (SendMessageToWX.Req) requests.get(requests.size() - 1);
    }

    @Test
    public void sharesReachSmsEmailClipboardWeiboAndDingTalk() throws Exception {
        callBridge(webView, "shareToSMS", "Join 10001");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        callBridge(webView, "shareToEmail", "Weekly sync", "Join 10001");
        // The email share starts a chooser; the mail intent itself is wrapped in EXTRA_INTENT.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Weekly sync", email.getStringExtra(Intent.EXTRA_SUBJECT));
        callBridge(webView, "shareToClipboard", "http://127.0.0.1/page/1", "Copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/page/1", clipboard.getText().toString());

        callBridge(webView, "shareToWeibo", "http://127.0.0.1/page/1", "Weekly sync", "Join us", "");
        // The Weibo and DingTalk SDKs keep lists of sent requests, and only the newest entry is
        // checked.
        List<SendMultiMessageToWeiboRequest> weibo = WeiboShareSDK.getSentRequests();
        assertEquals("http://127.0.0.1/page/1", weibo.get(weibo.size() - 1).multiMessage.mediaObject.actionUrl);

        callBridge(webView, "shareToDingding", "http://127.0.0.1/page/1", "Weekly sync",
                "{\"startTime\":\"2024-05-01 10:00\",\"topic\":\"Weekly sync\"}", null);
        List<SendMessageToDD.Req> dingTalk = DDShareApiFactory.getSentRequests();
        assertEquals("http://127.0.0.1/page/1", dingTalk.get(dingTalk.size() - 1).mMediaMessage.mMediaObject.mUrl);
    }

    @Test
    public void selectContactHandsTheChosenContactToThePage() throws Exception {
        callBridge(webView, "selectContact", "onContacts");
        Intent select = started();
        assertEquals(SelectEnterpriseContactActivity.class.getName(), select.getComponent().getClassName());
        AddMoreDataModel contact = new AddMoreDataModel();
        contact.setDisplayName("Ann Lee");
        contact.setDialNumber("10001");
        ArrayList<AddMoreDataModel> contacts = new ArrayList<>();
        contacts.add(contact);
        // Builds the result the picker would return: the selected contacts plus an empty list of
        // mail contacts.
        Intent result = new Intent().putParcelableArrayListExtra("selected_contact_result", contacts)
                .putStringArrayListExtra("select_mail_contact", new ArrayList<>());
        // Delivering the result makes the activity pass the chosen contacts to the named page
        // callback as a quoted argument.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, result);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("Javascript:onContacts('") && loaded.contains("Ann Lee"));

        // openTerminalSelect opens the plain SelectContactActivity, not the enterprise picker.
        callBridge(webView, "openTerminalSelect", "", "onTerminals", "Devices");
        assertEquals(SelectContactActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void recentCallsAndToolbarActionsAndShare() throws Exception {
        // getRecentCall returns a JSON array string. Only the opening bracket is checked, so an
        // empty list also passes.
        assertTrue(((String) callBridge(webView, "getRecentCall")).startsWith("["));

        // setAction shows a text action labelled with its first argument; onEdit names the
        // callback for it.
        callBridge(webView, "setAction", "Edit", true, "onEdit", WebBusinessActivity.WEB_ACTION_TYPE_TEXT);
        TextView action = activity.findViewById(R.id.web_action_text);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Edit", action.getText().toString());
        callBridge(webView, "clearAction");
        assertEquals(View.GONE, action.getVisibility());

        // setShare shows the share icon, and clicking it loads a Javascript: URL that calls the
        // named callback with no arguments.
        callBridge(webView, "setShare", new String[]{"Weekly sync"}, "onShare");
        View share = activity.findViewById(R.id.web_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals("Javascript:onShare()", shadowOf(webView).getLastLoadedUrl());
        callBridge(webView, "clearShare");
        assertEquals(View.GONE, share.getVisibility());
    }
}
