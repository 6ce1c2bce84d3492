/*
 * Calls each ShareUtils entry point with known inputs and reads back what reached the share SDK.
 * WeChat requests are collected in AppLauncher.WECHAT_REQUESTS by the shadowed WXAPIFactory.
 * Weibo, DingTalk and WeWork are read from their SDK classes' getSentRequests or getSentMessages.
 * Text and email shares are read from the activity's started intents. Native graphics mode lets
 * the thumbnails be decoded and scaled, so their sizes can be checked.
 */
package com.valvirex.android.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.wework.api.IwwapiFactory;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMessage;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * What each share hands its SDK, built from the share's input. WeChat's SDK is the real one;
 * AppLauncher's shadow of its factory keeps the requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class ShareUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The list is static and outlives a test, so it is cleared first; the tests read only its
        // last entry.
        AppLauncher.WECHAT_REQUESTS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SendMessageToWX.Req lastWechatRequest() {
        // Throws if nothing was sent since setUp, because the index becomes -1.
        return (SendMessageToWX.Req) AppLauncher.WECHAT_REQUESTS.get(AppLauncher.WECHAT_REQUESTS.size() - 1);
    }

    /**
     * Every mini-program share must go to a chat session, not to Moments, with a thumbnail within
     * WeChat's size limit. The method checks both, then returns the path.
     */
    private String lastMiniProgramPath() {
        SendMessageToWX.Req req = lastWechatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.thumbData.length <= WXMediaMessage.THUMB_LENGTH_LIMIT);
        return ((WXMiniProgramObject) req.message.mediaObject).path;
    }

    @Test
    public void webpageToMomentsCarriesLinkTitleTextAndThumbnail() {
        // Passing true sends the page to Moments, so the scene asserted below is WXSceneTimeline.
        ShareUtils.shareWebpageToWeixin(activity, R.drawable.ic_weixin_share, true,
                "http://127.0.0.1/page/1", "Weekly sync", "Join us");

        SendMessageToWX.Req req = lastWechatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://127.0.0.1/page/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Weekly sync", req.message.title);
        assertEquals("Join us", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        assertTrue(req.message.thumbData.length <= WXMediaMessage.THUMB_LENGTH_LIMIT);
    }

    @Test
    public void miniProgramPathsCarryTheirInputsEncoded() {
        ShareUtils.shareMiniProgramMeeting(activity, "Click to join", "desc", R.drawable.min_app_bg,
                "Weekly sync", "2024-05-01 10:00", "10001", "abc123", "Ann Lee", 42L);
        // Worked example: "2024-05-01 10:00" becomes 2024/05/01 with the space encoded as %20 and
        // the colon as %3A. "Weekly sync" and "Ann Lee" have their spaces encoded as %20. "desc"
        // and "10001" do not appear in the path.
        assertEquals("/pages/share/main?shareCode=abc123&time=2024/05/01%2010%3A00&topic=Weekly%20sync"
                + "&userName=Ann%20Lee&userId=42", lastMiniProgramPath());
        assertEquals("Click to join", lastWechatRequest().message.title);

        // Unlike the meeting path, this one has no leading slash, and the empty share name stays
        // as an empty shareName value.
        ShareUtils.shareMiniProgramEnterpriseInvite(activity, "Invite", "", R.drawable.min_app_bg, "e1",
                "Acme Co", "", 1700000000000L, "Ann Lee", 42L);
        assertEquals("pages/joinEnterprise/main?enterpriseId=e1&enterpriseName=Acme%20Co&shareName="
                + "&timestamp=1700000000000&userName=Ann%20Lee&userId=42", lastMiniProgramPath());

        ShareUtils.shareMiniProgramMergeEnterprise(activity, "Merge", "", R.drawable.min_app_bg, "Acme",
                "m 1", "Ann", 42L);
        // "Acme" is absent from the path, and the merge id "m 1" is encoded as m%201.
        assertEquals("pages/mergeEnterprise/main?mergeId=m%201&userName=Ann&userId=42", lastMiniProgramPath());

        ShareUtils.shareMiniProgramVoucher(activity, "Voucher", "", R.drawable.tickets_bg_mp, "v", "v1", "u1",
                "100", "r1", "md5", 5L, "Team A", "e1", "2", "2024-06-01");
        // The parameters come in a different order from the arguments: record id, md5, dispensing
        // user and timestamp come first. The title "v" is absent.
        assertEquals("pages/activity/voucher/main?dispenseRecordId=r1&md5=md5&dispenseUserId=u1&timestamp=5"
                + "&voucherId=v1&moneyAmount=100&typeName=Team%20A&dispenseEnterpriseId=e1&dispenseNum=2"
                + "&endTime=2024-06-01", lastMiniProgramPath());
    }

    @Test
    public void weiboPostCarriesTextAndLinkAndFallsBackToTheBundledPictureWhenTheFileIsMissing() {
        // The last argument names a file that does not exist, so the image is the bundled picture
        // scaled to THUMB_WIDTH by THUMB_HEIGHT.
        ShareUtils.shareToWeibo(activity, "Weekly sync", "Join us", "http://127.0.0.1/page/1",
                "http://127.0.0.1/thumb.png", "/no/such/thumbnail");

        List<com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest> sent = WeiboShareSDK.getSentRequests();
        WeiboMultiMessage message = sent.get(sent.size() - 1).multiMessage;
        assertEquals("Join us", message.textObject.text);
        assertEquals("http://127.0.0.1/page/1", message.mediaObject.actionUrl);
        assertEquals("Weekly sync", message.mediaObject.title);
        assertEquals(ShareUtils.THUMB_WIDTH, message.imageObject.image.getWidth());
        assertEquals(ShareUtils.THUMB_HEIGHT, message.imageObject.image.getHeight());
    }

    @Test
    public void dingTalkAndWeWorkLinksCarryTheLinkUnderTheJoinTitle() {
        // The title comes from click_join_meeting, not from the "ignored" argument. A thumbnail is
        // still set even though the last argument is null.
        ShareUtils.shareToDingding("http://127.0.0.1/page/1", "ignored", "Join us", null);
        List<SendMessageToDD.Req> dingTalk = DDShareApiFactory.getSentRequests();
        SendMessageToDD.Req req = dingTalk.get(dingTalk.size() - 1);
        assertEquals("http://127.0.0.1/page/1", req.mMediaMessage.mMediaObject.mUrl);
        assertEquals(activity.getString(R.string.click_join_meeting), req.mMediaMessage.mTitle);
        assertEquals("Join us", req.mMediaMessage.mContent);
        assertNotNull(req.mMediaMessage.mThumbImage);

        // WeWork gets the same link, title and text, plus the app name taken from app_name.
        ShareUtils.shareLinkToWeixinWork("http://127.0.0.1/page/1", "ignored", "Join us", null);
        List<WWMediaMessage> weWork = IwwapiFactory.getInstance().getSentMessages();
        WWMediaLink link = (WWMediaLink) weWork.get(weWork.size() - 1);
        assertEquals("http://127.0.0.1/page/1", link.webpageUrl);
        assertEquals(activity.getString(R.string.click_join_meeting), link.title);
        assertEquals("Join us", link.description);
        assertEquals(activity.getString(R.string.app_name), link.appName);
    }

    @Test
    public void weWorkTextHasTheJoinLineTheTextAndTheLink() {
        // Goes out as an ACTION_SEND intent whose text is the join line, the text and the link
        // formatted through cmr_share_url, joined by newlines.
        ShareUtils.shareTextToWeixinWork(activity, "Weekly sync", "http://127.0.0.1/page/1");

        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.click_join_meeting) + "\nWeekly sync\n"
                        + activity.getString(R.string.cmr_share_url, "http://127.0.0.1/page/1"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailIsAddressedToTheGivenRecipient() {
        ShareUtils.sendEmail(activity, "ann@example.com", "Weekly sync", "Join us");

        // The started intent carries the email intent in EXTRA_INTENT, as a chooser intent does,
        // so the recipient is read from the inner intent.
        Intent email = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
