/*
 * Drives the recommend screen under Robolectric against a local CloudServer. setUp starts the
 * server, points the app at it and binds the app service, then opens the screen the way a user
 * would: it clicks the recommend row in SettingActivity and launches the intent that click
 * recorded. One test reads the QR bitmap back through ZXing and compares the decoded text. The
 * other clicks each share button and checks the newest recorded WeChat request or the SMS intent
 * that was started. tearDown stops the server after every test.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrovik.net.manager.NetManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.SettingActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.CloudServer;

/**
 * The recommend page, opened from the settings: it shows the app's download address as a QR code
 * once the service is bound, and shares the download link to WeChat and by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class RecommendDownloadActivityTest {

    private CloudServer server;

    private RecommendDownloadActivity screen;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.action_recommend_download).performClick();
        // The settings click only records an intent; AppLauncher.start turns that intent into a
        // running activity. The cast holds only if the click targeted RecommendDownloadActivity.
        screen = (RecommendDownloadActivity) AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        // Draining the main looper runs the work the launch posted, so the views are settled
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theQrCodeReadsAsTheDownloadAddress() throws Exception {
        ImageView qrCode = (ImageView) screen.findViewById(R.id.user_profile_qrcode);
        // The cast assumes the ImageView holds a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width,
        // which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and PURE_BARCODE tells the reader
        // the image holds only the code, unrotated, so it can skip searching for it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The QR text is a fixed address, unlike the share link in the next test, which comes from
        // NetManager and points at the local server.
        assertEquals("http://download.example/APPxiazai.html", text);
    }

    @Test
    public void theDownloadLinkGoesToWeChatFriendsAndMomentsAndBySms() {
        String link = NetManager.getInstance().getAppDownloadUrl();
        // Passing the link as the message puts the actual URL in the failure report.
        assertTrue(link, link.startsWith("http://127.0.0.1:" + server.getPort()));

        screen.findViewById(R.id.share_wx_friend).performClick();
        // Each request is read right after its click because lastWeChatRequest sees only the
        // newest entry. Friends map to WXSceneSession and moments to WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastWeChatRequest().scene);
        assertEquals(link, ((WXWebpageObject) lastWeChatRequest().message.mediaObject).webpageUrl);
        screen.findViewById(R.id.share_wx_circle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWeChatRequest().scene);
        assertEquals(link, ((WXWebpageObject) lastWeChatRequest().message.mediaObject).webpageUrl);

        screen.findViewById(R.id.share_msg).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the localized share text with the link appended directly, with no
        // separator.
        assertEquals(screen.getString(R.string.app_share_to_msg) + link, sms.getStringExtra("sms_body"));
    }

    private static SendMessageToWX.Req lastWeChatRequest() {
        // Throws if the list is empty, so a click that sent nothing fails here.
        return (SendMessageToWX.Req) AppLauncher.WECHAT_REQUESTS.get(AppLauncher.WECHAT_REQUESTS.size() - 1);
    }
}
