/*
 * Sends share content from an Android app to several destinations: the clipboard, SMS and email
 * intents, WeChat webpages and mini programs, Weibo, WeCom (the enterprise WeChat SDK), DingTalk,
 * and a plain-text send intent. Each share method is static and self-contained: it creates the
 * platform client, in most cases checks that the target app is installed and supports the API,
 * builds a message, attaches a thumbnail and sends it. Thumbnails come either from a local file
 * path, with a bundled drawable used when the path is null or does not decode, or from a layout
 * inflated off-screen, laid out at screen width by four-fifths of that width, and rendered to a
 * bitmap. shareImageToWeixinWork is the only method that waits on a network request: it fetches a
 * scan code with RxJava and finishes the share on the main thread.
 */
package com.valvirex.android.thirdparty;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.utils.BitmapScaleUtils;
import android.utils.ViewBitmapUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.enterprise2.ShareApi;
import com.valvirex.android.thirdparty.weixin.BitmapCompressor;
import com.valvirex.android.thirdparty.weixin.WXShareManager;
import com.valvirex.android.utils.DisplayUtil;
import com.valvirex.util.JsonUtils;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.tencent.wework.api.model.ShareCodeModel;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.observer.RequestObserver;
import com.jalrovik.util.image.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.HttpException;

public class ShareUtils {
    /**
     * Log tag passed to L.i by the mini program and WeCom methods.
     */
    private static String TAG = "ShareUtils";
    /**
     * Width and height of the Weibo image object; used only when shareToWeibo takes its thumbUrl
     * branch.
     */
    public static final int THUMB_WIDTH = 260;
    public static final int THUMB_HEIGHT = 146;

    /**
     * Puts the trimmed text on the system clipboard, replacing what was there; a null shareText
     * throws NullPointerException at trim.
     */
    public static void copyText(Context context, String shareText) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(shareText.trim());
    }

    /**
     * Does nothing unless both phone and text are non-null, so callers get no feedback when either
     * is missing.
     */
    public static void sendSms(Context context, String phone, String text) {
        if (phone != null && text != null) {
            // The smsto: URI fills in the recipient, so the messaging app opens on a conversation
            // with that number.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phone));
            // Asks the messaging app to close and return here once the message is sent; the body
            // is prefilled through sms_body.
            intent.putExtra("exit_on_sent", true);
            intent.putExtra("sms_body", text);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a chooser of mail apps with subject and body prefilled; the body is treated as HTML.
     */
    public static void sendEmail(Context context, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // An empty address leaves the recipient for the user to fill in.
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into a styled Spanned, so tags show as formatting rather
        // than literal text.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * True only when WeChat is installed and its supported API level is at least the SDK's
     * MIN_SDK_INT; an older install counts as unavailable.
     */
    public static boolean isWeixinAvailable(IWXAPI iwxapi) {
        return iwxapi.isWXAppInstalled()
                && iwxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
    }


    public static void shareWebpageToWeixin(Context context, int logo, boolean isTimeline, String actionUrl, String title,
                                      String description) {

        // Passes a null thumbPath, so the thumbnail always comes from the logo resource.
        shareWebpageToWeixinWithThumb(context, logo, null, isTimeline, actionUrl, title, description);
    }
    /**
     *
     * @param logo resId，thumbPath 为空或无法解码时使用
     * @param thumbPath 本地缩略图路径，可为空
     */
    public static void shareWebpageToWeixinWithThumb(Context context, int logo, String thumbPath, boolean isTimeline, String
            actionUrl, String title, String description) {
        // The client is created and registered with the app id before anything else, because both
        // the availability check and sendReq go through it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // When WeChat is missing or too old, a toast is shown and nothing is sent.
        boolean isAvailable = isWeixinAvailable(api);
        if (!isAvailable) {
            ToastUtils.show(context,
                    context.getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }

        // Replaces the listener on the shared WXShareManager singleton on every call; the result
        // is only logged.
        WXShareManager.getInstance().setResultListener(new WXShareManager.ResultListener() {
            @Override
            public void onResult(boolean success) {
                Log.i(ShareUtils.class.getName(), "WXShareManager onResult:" + success);
            }
        });

        // The webpage object holds the link; title and description travel on the enclosing media
        // message.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // With no path, the logo resource is decoded and compressed as is, without the 200-pixel
        // scaling applied to files.
        if (thumbPath == null) {

            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), logo);
            msg.thumbData = BitmapCompressor.bmpToByteArray(thumb, true);
            thumb.recycle();

        } else {
            // A path that is missing or not an image decodes to null and falls back to the logo
            // resource, which is never scaled.
            Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(context.getResources(), logo);
            } else {
                // Scaled when either side exceeds 200: a 400x150 image is scaled because its width
                // is over 200, while a 180x200 image is kept as decoded.
                if (thumb.getWidth() > 200 || thumb.getHeight() > 200) {
                    thumb = BitmapScaleUtils.scale(thumb, 200, 200);
                }
            }
            // The bitmap is compressed to bytes before it is recycled; recycling first would leave
            // nothing to compress.
            msg.thumbData = BitmapCompressor.bmpToByteArray(thumb, true);
            thumb.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes the transaction id differ between shares sent in different
        // milliseconds.
        req.transaction = "appd_" + System.currentTimeMillis();
        req.message = msg;
        // isTimeline true posts to the timeline feed; false sends to a chat session.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);

    }

    /**
     * Weibo is usable only when it is both installed and supports the share API.
     */
    private static boolean isWeiboAvailable(IWeiboShareAPI weiboShareAPI) {
        return weiboShareAPI.isWeiboAppInstalled() && weiboShareAPI.isWeiboAppSupportAPI();
    }

    /**
     *  分享到微博
     * @param thumbUrl    非空时使用 thumbData 的图片
     * @param thumbData     分享本地图片
     */
    @SuppressWarnings("deprecation")
    public static void shareToWeibo(Context context,String title,String description,String texturl,String thumbUrl,String thumbData) {

        // Registration happens before the availability check, as with the WeChat client.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        boolean isAvailable = isWeiboAvailable(mWeiboShareAPI);
        if (!isAvailable) {
            ToastUtils.show(context,
                    context.getResources().getString(R.string.vod_share_no_weibo), Toast.LENGTH_SHORT);
            return;
        }

        // The message carries three parts: the description as text, an image, and a webpage object
        // built by buildWeiboWebpage.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = description;
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();

        // thumbUrl only decides which branch runs; the file that is actually decoded is
        // thumbData. When thumbUrl is null, or thumbData does not decode, the bundled
        // ic_weixin_share drawable is used.
        if (thumbUrl == null) {
            Bitmap   bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weixin_share);
            imageObject.setImageObject(bmp);
        } else {
            Bitmap     bmp = BitmapFactory.decodeFile(thumbData);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weixin_share);
            }
            // createScaledBitmap forces exactly 260x146 whatever the source shape, so a 520x292
            // source halves cleanly while a square one is stretched.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
            imageObject.setImageObject(thumbBmp);
            // The decoded source is recycled only after the scaled copy exists; the null-thumbUrl
            // branch keeps its bitmap unscaled and unrecycled.
            bmp.recycle();

        }
        weiboMessage.imageObject = imageObject;
        // The webpage object reuses the title and description and links to texturl.
        weiboMessage.mediaObject = buildWeiboWebpage(context, title, description, texturl);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // sendRequest takes an Activity, so context must be one or the cast throws
        // ClassCastException.
        mWeiboShareAPI.sendRequest((Activity) context, request);

    }

    /**
     * Builds a WeChat mini program share for a meeting, with a card image showing topic, time and
     * meeting number as the thumbnail.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void shareMiniProgramMeeting(Context context, String info, String description, int logo,
                                         String title, String time, String meetingNo, String shareCode,
                                               String userName, long userId) {
        // webpageUrl is the fixed page WeChat can open when the mini program cannot be shown.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";
        // 正式版0 ，测试版 1 ，体验版2
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";
        try {
            // Each value is UTF-8 URL-encoded and the encoder's '+' for spaces is turned into %20;
            // time also has '-' turned into '/', so "1-2 3" becomes "1/2%203". shareCode goes in
            // unencoded, and time, title and userName must be non-null because URLEncoder rejects
            // null.
            miniProgramObj.path ="/pages/share/main?shareCode="+shareCode
                    +"&time="+ URLEncoder.encode(time, "UTF-8").replaceAll("\\+","%20").replaceAll("-","/")
                    +"&topic="+ URLEncoder.encode(title, "UTF-8").replaceAll("\\+","%20")
                    +"&userName="+ URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20")
                    +"&userId="+ URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            // Every Java platform supports UTF-8, so this branch is not reached in practice; it
            // builds the same query with raw values.
            miniProgramObj.path = "/pages/share/main?shareCode="+shareCode
                    +"&time="+time
                    +"&topic="+title
                    +"&userName="+userName
                    +"&userId="+userId;
        }
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = info;
        msg.description = description;
        // The card layout is inflated without a parent so it can be measured and drawn off-screen.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_minprogram_bg, null, false);
        TextView textViewTheme = view.findViewById(R.id.theme_value);
        TextView textViewTime = view.findViewById(R.id.time_value);
        TextView textViewMeetingNumber = view.findViewById(R.id.number_value);
        textViewTheme.setText(title);
        textViewTime.setText(time);
        textViewMeetingNumber.setText(meetingNo);
        L.i(TAG, "shareToMinProgram screenWidth="+ DisplayUtil.getScreenWidth(context) + ",screenHeight="+DisplayUtil.getScreenHeight(context)+",density="+
                DisplayUtil.density()+",densityDpi="+DisplayUtil.getDisplayMetrics().densityDpi);
        // Integer arithmetic gives a 5:4 card: a 1080-pixel-wide screen yields 1080x864.
        int height = DisplayUtil.getScreenWidth(context)*4/5;
        L.i(TAG, "shareToMinProgram  height="+height);
        ViewBitmapUtils.layoutView(view, DisplayUtil.getScreenWidth(context), height);
        Bitmap bitmap = ViewBitmapUtils.createBitmap(view);
        // The render is always scaled to 500x400, which matches the 5:4 layout, so a 1080x864
        // render shrinks without distortion; the full-size bitmap is recycled once the copy
        // exists.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 500, 400, true);
        bitmap.recycle();
        msg.thumbData = BitmapCompressor.bmpToByteArray(thumbBitmap, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        // The "webpage" prefix plus the current time forms the transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;//分享至朋友

        // The client is created here only to send this request.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);

    }

    /**
     * Builds the Weibo webpage object, always using the bundled share logo as its thumbnail.
     */
    private static WebpageObject buildWeiboWebpage(Context context, String title, String description, String texturl) {
        WebpageObject mediaObject = new WebpageObject();
        // identify gets a fresh GUID from the Weibo SDK each time.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weixin_share_logo);

        // The logo is cropped to a square before being set as the thumbnail.
        mediaObject.setThumbImage(BitmapUtil.cropToSquare(bitmap));

        mediaObject.actionUrl = texturl;
        return mediaObject;
    }


    /**
     * Shares a generated image with a scan code to WeCom: shows a progress dialog, fetches the
     * code over the network, renders the topic, time and code into a layout, and sends the
     * resulting bitmap as an image message. A null activity returns before any work is done.
     */
    public static void shareImageToWeixinWork(final BaseActivity activity, String shareCode, String appName, String mTheme, String mTime) {
        L.i(TAG, "shareImageToEnterpriseWeixin activity="+activity+",shareCode="+shareCode+",appName="+appName);
        if (activity == null) {
            return;
        }
        // The progress dialog stays until one of the three callbacks below hides it.
        if (activity instanceof BaseActivity) {
            activity.showProgressDialog(R.string.waiting_connecting);
        }
        final WWMediaImage wwMediaImage = new WWMediaImage ();
        wwMediaImage.appPkg = "com.example.meeting";
        wwMediaImage.appName = appName;
        wwMediaImage.appId = "YOUR_WEWORK_APP_ID";
        wwMediaImage.agentId = "YOUR_WEWORK_AGENT_ID";

        // NetManager builds the request URL from the scan base address and shareCode.
        String url = NetManager.getInstance().getQywxScanCodeUrl("https://scan.example", shareCode);
        L.i(TAG, "shareImageToEnterpriseWeixin url="+url);
        // The request runs on the io scheduler and its callbacks on the main thread, which they
        // need because they touch dialogs, toasts and views.
        ShareApi.getInstance().getQywxScanCode(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RequestObserver<Object>("getQywxScanCode") {

            @Override
            public void onNext(Object response, boolean isJSON) {
                // The dialog is hidden first, so it closes whatever the response turns out to be.
                if(activity != null) {
                    activity.hideProgressDialog();
                }

                L.i(TAG, "shareImageToEnterpriseWeixin isJSON="+isJSON+"  response="+response.toString());

                if (isJSON) {
                    try {

                        // The response is serialised back to JSON and parsed into ShareCodeModel;
                        // a null model or a null or empty data field shows the failure toast and
                        // stops.
                        ShareCodeModel shareCodeModel = JsonUtils.fromJson(JsonUtils.toJson(response), ShareCodeModel.class);
                        if (shareCodeModel == null || shareCodeModel.getData() == null || TextUtils.isEmpty(shareCodeModel.getData())) {
                            ToastUtils.show(activity, R.string.share_failure);
                            return;
                        }
                        View view = LayoutInflater.from(activity).inflate(R.layout.layout_qyweixin_bg, null, false);
                        TextView theme = view.findViewById(R.id.theme);
                        TextView time = view.findViewById(R.id.time);
                        ImageView codeImg = view.findViewById(R.id.code_img);

                        theme.setText(activity.getString(R.string.cmr_share_theme, mTheme));
                        time.setText(activity.getString(R.string.cmr_share_time, mTime));

                        // ViewBitmapUtils.toDrawable turns the returned data string into the
                        // drawable shown as the code image.
                        codeImg.setBackground(ViewBitmapUtils.toDrawable(shareCodeModel.getData()));

                        // The inflated view, with theme, time and code filled in, is captured to a
                        // bitmap whose bytes become the image payload.
                        Bitmap bitmap = ViewBitmapUtils.captureBitmap(view);

                        wwMediaImage.fileData = ViewBitmapUtils.toByteArray(bitmap);

                        // wwMediaImage is final so this callback can fill in fileData after the
                        // request completes.
                        IWWAPI iwwapi = IwwapiFactory.getInstance().getIwwapi();
                        iwwapi.sendMessage(wwMediaImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(activity, R.string.share_failure);
                    }
                } else {
                    ToastUtils.show(activity, R.string.share_failure);
                }

            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                L.i(TAG, "shareImageToEnterpriseWeixin onException="+e);
                if(activity != null) {
                    activity.hideProgressDialog();
                    ToastUtils.show(activity, R.string.share_failure);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorData, boolean isJSON) {
                super.onHttpError(e, errorData, isJSON);
                L.i(TAG, "shareImageToEnterpriseWeixin onHttpError="+e+",errorData="+errorData+",isJSON="+isJSON);
                if(activity != null) {
                    activity.hideProgressDialog();
                    ToastUtils.show(activity, R.string.share_failure);
                }

            }
        });

    }

    /**
     * Shares a link to WeCom using the application context, so it needs no Context parameter;
     * toasts use that context too.
     */
    public static void shareLinkToWeixinWork(String actionUrl, String title, String description, String thumbData) {

        IWWAPI iwwapi = IwwapiFactory.getInstance().getIwwapi();

        // A missing app and an app too old for the API each get their own toast and stop the
        // share.
        if(!iwwapi.isWWAppInstalled()){
            //企业微信Api没安装
            Toast.makeText(MobileApplication.getContext(), MobileApplication.getContext().getString(R.string.vod_share_no_qyweixin), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!iwwapi.isWWAppSupportAPI()){
            //企业微信版本过低,不支持该功能
            Toast.makeText(MobileApplication.getContext(), MobileApplication.getContext().getString(R.string.vod_share_nosupport_qyweixin), Toast.LENGTH_SHORT).show();
            return;
        }

        // The link card takes its title from the click_join_meeting string and its description
        // from the argument.
        WWMediaLink wwMediaLink = new WWMediaLink();
        wwMediaLink.webpageUrl = actionUrl;
        wwMediaLink.title = MobileApplication.getInstance().getString(R.string.click_join_meeting);
        wwMediaLink.description = description;

        wwMediaLink.appPkg = "com.example.meeting";
        wwMediaLink.appName = MobileApplication.getInstance().getString(R.string.app_name);
        wwMediaLink.appId = "YOUR_WEWORK_APP_ID";
        wwMediaLink.agentId = "YOUR_WEWORK_AGENT_ID";

        // With no path, the bundled share logo is cropped to a square and then recycled.
        if (thumbData == null) {
            Bitmap thumb = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            wwMediaLink.setThumbImage(BitmapUtil.cropToSquare(thumb));
            thumb.recycle();

        } else {
            Bitmap thumb = BitmapFactory.decodeFile(thumbData);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            } else {
                // Decoded files larger than 200 on either side are scaled as in the WeChat share;
                // a file that fails to decode falls back to the share logo.
                if (thumb.getWidth() > 200 || thumb.getHeight() > 200) {
                    thumb = BitmapScaleUtils.scale(thumb, 200, 200);
                }
            }
            // Whichever bitmap was chosen is cropped to a square before it is recycled.
            wwMediaLink.setThumbImage(BitmapUtil.cropToSquare(thumb));
            thumb.recycle();
        }
        // sendMessage is reached only after both the install and the API checks have passed.
        iwwapi.sendMessage(wwMediaLink);
    }

    /**
     * Sends plain text through a standard ACTION_SEND intent rather than the WeCom SDK; a null
     * context returns without doing anything.
     */
    public static void shareTextToWeixinWork(Context context, String description, String shareUrl) {
        L.i(TAG, "shareTextToEnterpriseWeixin description="+description+",shareUrl="+shareUrl);
        if (context == null) {
            return;
        }

        // The text has three lines: the join prompt, the description, and shareUrl formatted by
        // the cmr_share_url string.
        String shareText = context.getString(R.string.click_join_meeting)
                + "\n" + description + "\n" + context.getString(R.string.cmr_share_url, shareUrl);
        Intent iSend = new Intent();
        iSend.setAction(Intent.ACTION_SEND);
        iSend.setType("text/plain");
        iSend.putExtra(Intent.EXTRA_TEXT, shareText);
        // No chooser is wrapped around the intent, so the system resolves or prompts for the
        // target app itself.
        context.startActivity(iSend);
    }

    /**
     * Shares a link to DingTalk with the application context, checking first for an installed app
     * and then for API support, each with its own toast.
     */
    public static void shareToDingding(String actionUrl, String title, String description, String thumbData) {
        IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(MobileApplication.getContext(), "YOUR_DINGTALK_APP_ID", true);
        boolean isAppInstalled = iddShareApi.isDDAppInstalled();

        if(!isAppInstalled){
                 Toast.makeText(MobileApplication.getContext(), MobileApplication.getContext().getString(R.string.vod_share_no_dingding), Toast.LENGTH_SHORT).show();
                return;
        }

        // API support is checked only after the app has been found installed.
        boolean isSupportAPI = iddShareApi.isDDSupportAPI();
        if(!isSupportAPI){
                Toast.makeText(MobileApplication.getContext(), MobileApplication.getContext().getString(R.string.vod_share_nosupport_dingding), Toast.LENGTH_SHORT).show();
                return;
        }

        L.i(TAG,"shareToDingding");
        // The webpage object holds only the URL; title, content and thumbnail go on the media
        // message.
        DDWebpageMessage webpageMessage = new DDWebpageMessage();
        webpageMessage.mUrl = actionUrl;

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webpageMessage;
        mediaMessage.mTitle = MobileApplication.getInstance().getString(R.string.click_join_meeting);
        mediaMessage.mContent = description;

        // Thumbnail selection matches shareLinkToWeixinWork: share logo when the path is null or
        // does not decode, scaled when over 200, then cropped square and recycled.
        if (thumbData == null) {
            Bitmap thumb = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            mediaMessage.setThumbImage(BitmapUtil.cropToSquare(thumb));
            thumb.recycle();
        } else {
            Bitmap thumb = BitmapFactory.decodeFile(thumbData);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            } else {
                if (thumb.getWidth() > 200 || thumb.getHeight() > 200) {
                    thumb = BitmapScaleUtils.scale(thumb, 200, 200);
                }
            }
            mediaMessage.setThumbImage(BitmapUtil.cropToSquare(thumb));
            thumb.recycle();
        }

        // The request carries only the media message.
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;

        iddShareApi.sendReq(req);
    }

    /**
     * Returns the text after the last '/', or "" for a null or empty path.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        // With no slash, lastIndexOf gives -1 and the substring starts at 0, so "c.png" is
        // returned whole; "a/b/c.png" gives "c.png", and a path ending in '/' gives "".
        return path.substring(path.lastIndexOf("/") + 1, path.length());

    }

    /**
     * Builds a WeChat mini program share that invites someone into an enterprise, with a card
     * carrying a fixed tip text as the thumbnail.
     */
    public static void shareMiniProgramEnterpriseInvite(Context context, String info, String description, int logo, String enterpriseId,
                                                        String enterpriseName, String shareName, long time, String userName, long userId) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.conference";
        // 正式版0 ，测试版 1 ，体验版2
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";
        try {
            // Only non-empty values are encoded; a null one is concatenated into the path as the
            // text "null", and an empty one leaves its parameter empty.
            if (!TextUtils.isEmpty(enterpriseName)&&enterpriseName != null) {
                enterpriseName = URLEncoder.encode(enterpriseName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(shareName)&&shareName != null) {
                shareName = URLEncoder.encode(shareName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(userName)&&userName != null) {
                userName = URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20");
            }
            // enterpriseId and the long timestamp go in unencoded; userId is encoded though its
            // digits are unchanged by encoding.
            miniProgramObj.path ="pages/joinEnterprise/main?enterpriseId="+enterpriseId
                    +"&enterpriseName="+ enterpriseName
                    +"&shareName="+ shareName
                    +"&timestamp="+ time
                    +"&userName="+ userName
                    +"&userId="+ URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            miniProgramObj.path = "pages/joinEnterprise/main?enterpriseId="+enterpriseId
                    +"&enterpriseName="+enterpriseName
                    +"&shareName="+ shareName
                    +"&timestamp="+time
                    +"&userName="+ userName
                    +"&userId="+userId;
        }
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = info;
        msg.description = description;
        // The card shows the fixed string_card_enterprise_tip text, then is rendered at 5:4 and
        // scaled to 500x400 like the meeting card.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invate_enterprise_bg, null, false);
        TextView tvInfo = view.findViewById(R.id.tv_invate_info);
        tvInfo.setText(context.getString(R.string.string_card_enterprise_tip));
        // Width times 4 over 5 in integer arithmetic, for example 720 gives 576.
        int height = DisplayUtil.getScreenWidth(context)*4/5;
        L.i(TAG, "shareToMinProgram  height="+height);
        ViewBitmapUtils.layoutView(view, DisplayUtil.getScreenWidth(context), height);
        Bitmap bitmap = ViewBitmapUtils.createBitmap(view);
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 500, 400, true);
        bitmap.recycle();
        msg.thumbData = BitmapCompressor.bmpToByteArray(thumbBitmap, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;//分享至朋友

        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);

    }

    /**
     * Builds a WeChat mini program share for merging enterprises; the card shows enterpriseInfo.
     */
    public static void shareMiniProgramMergeEnterprise(Context context, String info, String description, int logo, String enterpriseInfo,
                                                        String mergeId, String userName, long userId) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.conference";
        // 正式版0 ，测试版 1 ，体验版2
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";
        try {
            // mergeId is encoded only when non-empty; userName is always encoded and so must be
            // non-null.
            if (!TextUtils.isEmpty(mergeId)&&mergeId != null) {
                mergeId = URLEncoder.encode(mergeId, "UTF-8").replaceAll("\\+","%20");
            }
            // Spaces become %20 after encoding, so "a b" becomes "a%20b".
            miniProgramObj.path ="pages/mergeEnterprise/main?mergeId="+mergeId
                    +"&userName="+URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20")
                    +"&userId="+ URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            miniProgramObj.path = "pages/mergeEnterprise/main?mergeId="+mergeId
                    +"&userName="+userName
                    +"&userId="+userId;
        }
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = info;
        msg.description = description;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invate_enterprise_bg, null, false);
        TextView tvInfo = view.findViewById(R.id.tv_invate_info);
        // The caller's enterpriseInfo fills the same layout the invite share uses.
        tvInfo.setText(enterpriseInfo);
        int height = DisplayUtil.getScreenWidth(context)*4/5;
        L.i(TAG, "shareToMinProgram  height="+height);
        ViewBitmapUtils.layoutView(view, DisplayUtil.getScreenWidth(context), height);
        Bitmap bitmap = ViewBitmapUtils.createBitmap(view);
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 500, 400, true);
        bitmap.recycle();
        msg.thumbData = BitmapCompressor.bmpToByteArray(thumbBitmap, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;//分享至朋友

        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }


    /**
     * 交易券
     * @param voucherName 券名称
     * @param voucherId  券id 订单id
     * @param dispenseUserId 分享券的dispenseUserId
     * @param moneyAmount 券面额
     * @param typeName 入口类型名称 用于分享页展示会议名称或姓名
     * @param dispenseEnterpriseId 入口类型Id  用于分享页展示会议名称或姓名
     * @param dispenseNum 领取的券个数
     * @param endTime 领取的券的时间
     */
    public static void shareMiniProgramVoucher(Context context, String info, String description, int logo, String voucherName, String voucherId,
                                               String dispenseUserId, String moneyAmount, String dispenseRecordId,
                                               String md5, long time, String typeName, String dispenseEnterpriseId, String dispenseNum, String endTime) {
        // Builds a WeChat mini program share for a voucher, rendering a ticket card with its info
        // text hidden as the thumbnail.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.conference";
        // 正式版0 ，测试版 1 ，体验版2
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";
        try {
            // Each string parameter is encoded only when non-empty, with '+' turned into %20; a
            // null value ends up in the path as the text "null".
            if (!TextUtils.isEmpty(voucherId)&&voucherId != null) {
                voucherId = URLEncoder.encode(voucherId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseUserId)&&dispenseUserId != null) {
                dispenseUserId = URLEncoder.encode(dispenseUserId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(moneyAmount)&&moneyAmount != null) {
                moneyAmount = URLEncoder.encode(moneyAmount, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseRecordId)&&dispenseRecordId != null) {
                dispenseRecordId = URLEncoder.encode(dispenseRecordId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(md5)&&md5 != null) {
                md5 = URLEncoder.encode(md5, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(typeName)&&typeName != null) {
                typeName = URLEncoder.encode(typeName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseEnterpriseId)&&dispenseEnterpriseId != null) {
                dispenseEnterpriseId = URLEncoder.encode(dispenseEnterpriseId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseNum)&&dispenseNum != null) {
                dispenseNum = URLEncoder.encode(dispenseNum, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(endTime)&&endTime != null) {
                endTime = URLEncoder.encode(endTime, "UTF-8").replaceAll("\\+","%20");
            }
            // time is appended as a raw long under timestamp; the other values are the encoded
            // ones from above.
            miniProgramObj.path ="pages/activity/voucher/main?dispenseRecordId="+dispenseRecordId
                    + "&md5=" + md5
                    + "&dispenseUserId=" + dispenseUserId
                    +"&timestamp="+time
                    +"&voucherId="+voucherId
                    +"&moneyAmount="+moneyAmount
                    +"&typeName="+typeName
                    +"&dispenseEnterpriseId="+dispenseEnterpriseId
                    +"&dispenseNum="+dispenseNum

                    +"&endTime="+endTime;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            miniProgramObj.path ="pages/activity/voucher/main?dispenseRecordId="+dispenseRecordId
                    + "&md5=" + md5
                    + "&dispenseUserId=" + dispenseUserId
                    +"&timestamp="+time
                    +"&voucherId="+voucherId
                    +"&moneyAmount="+moneyAmount
                    +"&typeName="+typeName
                    +"&dispenseEnterpriseId="+dispenseEnterpriseId
                    +"&dispenseNum="+dispenseNum
                    +"&endTime="+endTime;

        }
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = info;
        msg.description = description;
        // The ticket layout is inflated off-screen, then rendered and scaled to 500x400 like the
        // other mini program cards.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tickets_mp_bg, null, false);
        TextView tvInfo = view.findViewById(R.id.tv_invate_info);
        // The info text is removed from the layout with GONE, so the rendered card has no space
        // for it.
        tvInfo.setVisibility(View.GONE);
        int height = DisplayUtil.getScreenWidth(context)*4/5;
        L.i(TAG, "shareToMinProgram  height="+height);
        ViewBitmapUtils.layoutView(view, DisplayUtil.getScreenWidth(context), height);
        Bitmap bitmap = ViewBitmapUtils.createBitmap(view);
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 500, 400, true);
        bitmap.recycle();
        msg.thumbData = BitmapCompressor.bmpToByteArray(thumbBitmap, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;//分享至朋友

        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

}
