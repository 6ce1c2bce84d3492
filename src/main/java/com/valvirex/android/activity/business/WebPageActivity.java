/*
 * Hosts a WebView that opens the URL from the launching Intent, with app parameters appended to
 * the URL and extra HTTP headers added. Pages that H5PageManager accepts as the app's own get a
 * JavaScript bridge named jalrovik. Its methods set the title and toolbar action, start QR scans,
 * share, open further pages and close. Results flow back into the page by running named JS
 * functions through executeJsCallback. A WebViewClient intercepts every navigation and turns
 * custom schemes into native actions (calls, device watching, sharing, clipboard, log upload,
 * external apps) and loads ordinary http links itself. Back handling, ticket tabs and dialogs all
 * depend on state the page sets through the bridge: the close callback, the action function and
 * the tab click functions.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.utils.DeviceInfoUtils;
import android.utils.LocaleUtil;
import android.utils.TextUtil;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.share.LiveShareResponse;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.net.bean.ShareBean;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.net.bean.TicketsTab;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.ReminderPreferences;
import com.valvirex.android.preferences.TicketPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.thirdparty.ShareUtils;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DisplayUtil;
import com.valvirex.android.view.dialog.PriceTicketsDialog;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.net.observer.RequestObserver;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.FileDownloadManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.util.image.BitmapUtil;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

import retrofit2.HttpException;

/**
 * onCreate reads the Intent, configures the WebView and starts the load, while
 * onViewAndServiceReady fills user data when the base class reports its service ready. Because of
 * this, the user name and id used by mini-program shares may still be empty when the page first
 * calls the bridge; shareWx fetches them on demand in that case.
 */
public class WebPageActivity extends BaseMobileActivity {
    /**
     * Read only together with KEY_TITLE_IS_PERMANENT set to true; without that flag the extra is
     * ignored and the toolbar shows the page's own title as it arrives.
     */
    public static final String KEY_TITLE = "webpageactivity.key.title";
    public static final String KEY_TITLE_IS_PERMANENT = "webpageactivity.key.title.is.permanent";
    public static final String KEY_URL = "webpageactivity.key.url";
    /**
     * Byte-array extra; when present the URL is loaded with a POST of these bytes instead of a GET
     * carrying additionalHttpHeaders.
     */
    public static final String KEY_DATA = "webpageactivity.key.data";
    public static final String KEY_FROM = "from";
    /**
     * Scheme prefixes compared in shouldOverrideUrlLoading against the start of the lowercased
     * navigated URL.
     */
    public static final String KEY_EVENT_STRING_CALL = "valvirex-call://";
    public static final String KEY_EVENT_STRING_SHARE = "valvirex-share://";
    /**
     * Boolean extra, default false, that sets the window's hardware acceleration flag in onCreate.
     */
    public static final String ENABLE_HARDWARE_ACCELERATED = "enable_hardware_accelerated";
    /**
     * Boolean extra, default true; when false appendValvirexParameters is skipped and the URL is
     * loaded exactly as passed in.
     */
    public static final String APPEND_ADDITIONAL = "append_additional";

    /**
     * Final path of the thumbnail named by the page's hidden share inputs. The download goes first
     * to this path plus .tmp and is renamed here on success. The toolbar share button passes this
     * path as the local thumbnail.
     */
    public static final String SHARE_THUMBNAIL_OUTPAGE_FILE = Environment.getExternalStorageDirectory().getPath() + "/.nemo/share_thumbnail_file";
    /**
     * Final path for thumbnails of in-page valvirex-share links and of live shares in shareWx,
     * written with the same temp-file-then-rename scheme.
     */
    public static final String SHARE_THUMBNAIL_INPAGE_FILE = Environment.getExternalStorageDirectory().getPath() + "/.nemo/share_thumbnail_inpage_file";

    /**
     * Values of the type argument of the bridge's setAction; only WEB_ACTION_TYPE_TEXT shows the
     * right-hand text button, and every other value hides it.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0;
    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;
    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;
    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

    /**
     * Extra naming the caller: FLAG_INTENT_ENTERPRISE_TICKETS makes the first finished page show
     * the ticket success dialog, and the value enterpriseResource is forwarded to the QR scanner.
     */
    public static final String FLAG_INTENT_FROM = "flag_intent_from";
    public static final String FLAG_INTENT_ENTERPRISE_TICKETS = "flag_intent_enterprise_tickets";
    public static final String FLAG_INTENT_ENTERPRISE_NAME = "flag_intent_enterpriseName";
    private static final String KEY_EVENT_STRING_WATCH = "valvirex-watch://";
    /**
     * When this text appears after the first character of a finished page's URL, onPageFinished
     * injects JS_CALLBACK_SHARESNS and shows the share button.
     */
    public static final String URL_CONTENT_WEBVIEW_SHARETYPE = "shareType=";
    public static final String URL_CONTENT_WEBVIEW_TITLE = "webviewTitle=";    // title of the webview
    public static final String URL_CONTENT_WEBVIEW_ISADMIN = "isAdmin=";
    public static final String URL_CONTENT_WEBVIEW_USERID = "userId=";     // user id

    public static final String URL_CONTENT_WEBVIEW_NEMO_NUMBER = "nemoNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_NUMBER = "conferenceNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_PASSWORD = "password=";
    public static final String URL_CONTENT_WEBVIEW_LIVING_NO = "livingNo=";
    public static final String URL_CONTENT_WEBVIEW_LIVE_ID = "liveId=";

    /**
     * The watch link uses the lowercase deviceid= key and the call link the camel-case deviceId=;
     * parseValueByKey matches case-sensitively, so each link type needs its own spelling.
     */
    public static final String URL_CONTENT_WEBVIEW_WATCH_DEVICEID = "deviceid=";
    public static final String URL_CONTENT_WEBVIEW_DEVICEID = "deviceId=";

    public static final String URL_CONTENT_WEBVIEW_DISTRIBUTORID = "distributorId=";

    public static final String URL_CONTENT_WEBVIEW_SEPARATOR = "&";
    public static final String URL_CONTENT_WEBVIEW_ACTION = "action=";
    public static final String URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER = "allowRingReminder=";
    public static final String URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL = "allowControlCamera=";
    /**
     * maskSecurityKey hides this parameter's value in log lines, and appendValvirexParameters adds
     * it when the URL lacks it.
     */
    public static final String URL_CONTENT_WEBVIEW_SECURITYKEY = "securityKey=";
    private static final String JS_CALLBACK_SETWEBVIEWTITLE = "javascript:window.jalrovik.setWebViewTitle(document.title);";
    /**
     * Injected by onPageFinished when the URL holds shareType=. It reads the values of the inputs
     * with ids shareTitle, shareDescription, shareUrl and shareThumbnail and hands them to the
     * bridge's shareSNS. It only works when the bridge was registered for this page and all four
     * elements exist.
     */
    private static final String JS_CALLBACK_SHARESNS = "javascript:( function () { var shareTitle = document.getElementById(\"shareTitle\").value; var shareDescription = document.getElementById(\"shareDescription\").value; var shareUrl = document.getElementById(\"shareUrl\").value; var shareThumbnail = document.getElementById(\"shareThumbnail\").value; window.jalrovik.shareSNS(shareTitle,shareDescription,shareUrl,shareThumbnail); } ) ()";
    /**
     * Result code the scanner must return and request code used to start it; onActivityResult acts
     * only on this exact pair.
     */
    public static final int RESULTCODE = 2;
    private static final int REQUESTCODE = 1;
    private Gson mGson;
    private static final String TAG = "WBVW";
    /**
     * Markers matched anywhere in the URL; the text after each is Base64 and is decoded before
     * use.
     */
    private static final String KEY_EVENT_VIDEO_PLAY = "jalrovik://play?playurl=";
    private static final String KEY_EVENT_OPEN_BROWSER = "jalrovik://open-browser?url=";
    private static final String KEY_EVENT_CLIPBOARD_COPY = "jalrovik://clipboard?copied=";
    /**
     * Prefix, compared with the lowercased URL, that restarts MainActivity as a fresh task.
     */
    private static final String KEY_EVENT_STRING_OPENNEMOS = "valvirex-close";
    private static final String KEY_EVENT_GOTO_BROWSER = "valvirex-gotobrowser://";
    /**
     * Matched at any index after the first character; it triggers a log upload but does not stop
     * the scheme checks that follow it.
     */
    private static final String KEY_EVENT_STRING_SEND_LOG = "send_log=yes";
    /**
     * Filled by setAdditionalHttpHeaders and sent only with the initial GET at the end of
     * onCreate; later navigations loaded through view.loadUrl(url) carry none of these headers.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<>();
    private boolean appendAdditional = true;
    /**
     * When true, setWebTitle ignores every title from the page or the bridge, so the title from
     * the Intent stays.
     */
    private boolean isPermanentTitle;
    private CloudMeetingRoom cmr;
    private String urlKeyId;
    private String shareTypeString;
    private String shareUriString;
    private WebView webview;
    private TextView webviewTitle;
    private ImageView webviewClose;
    private TextView webviewShare;
    private String url;
    // Webview shared information
    private String shareTitleString;
    private String shareDescriptString;

    private String shareThumbnailString;
    private String webviewTitleString;
    /**
     * Handler on the thread that constructs the activity. setWebTitle posts changeTitleRunnable
     * here, so titles coming from bridge calls on a WebView worker thread are applied to the
     * TextView on that thread. The runnable reads webviewTitleString when it runs, so the most
     * recent title set before it runs is the one shown.
     */
    private Handler changeTitleHandler = new Handler();
    private Runnable changeTitleRunnable = new Runnable() {
        @Override
        public void run() {
            webviewTitle.setText(webviewTitleString);
        }
    };
    /**
     * Set by onPageFinished for liveVideo pages with notify=yes; the back key and closeWebViewPage
     * then open the main screen.
     */
    private boolean back2MainWhenClickClose;
    /**
     * Name of the page's JS function to run on back press, back key and the close icon instead of
     * navigating back; set through setCloseCallback and treated as absent when empty or equal to
     * the string undefined.
     */
    private String jsGoBack;
    /**
     * Name of the page's JS function that receives the scan result; isJumpToScan is true from
     * starting the scanner until its result is handled.
     */
    private String jsScanCode;
    private boolean isJumpToScan;
    private LoginResponse loginResponse;
    private String voucherId;
    private String meetingId;

    private void deleteThumbnailFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private void renameThumbnailFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            File newFile = new File(newPath);
            oldFile.renameTo(newFile);
        }
    }

    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void shareSNS(String title, String description, String url, String thumbnail) {
            L.i(TAG, "shareSNS called. ");
            shareTitleString = title;
            shareDescriptString = description;
            shareUriString = url;
            shareThumbnailString = thumbnail;
            if (shareThumbnailString != null) {
                downloadShareThumbnail(shareThumbnailString, SHARE_THUMBNAIL_OUTPAGE_FILE);
            }
        }

        @JavascriptInterface
        public void setWebViewTitle(String title) {
            setWebTitle(title);
        }

        @JavascriptInterface
        public void scanQRCode(String scanFunc) {
            jsScanCode = scanFunc;
            Intent intent = new Intent(WebPageActivity.this, ScanQrCodeActivity.class);
            if(!StringUtils.isEmpty(intentFrom) && intentFrom.equals("enterpriseResource")){
                intent.putExtra("flag_intent_guide_from", "enterpriseResource");
            }
            startActivityForResult(intent, REQUESTCODE);
            // Set after starting the scanner so onActivityResult can tell that the result belongs
            // to this request; it is cleared once the result is handled.
            isJumpToScan = true;
        }

        @JavascriptInterface
        public void setTitle(String title) {
            L.i(TAG, "set title, title " + title);
            // The title is moved to the main thread through RxJava before setWebTitle, which then
            // posts it once more through changeTitleHandler.
            Observable.just(title).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(value -> {
                setWebTitle(title);
            });
        }

        @JavascriptInterface
        public void setAction(String title, boolean highlight, String function, int type) {
            L.i(TAG, "set action called, " + title + " " + highlight + " " + function + " type="+type);
            jsAction = function;

            Observable.just(title).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> {
                tvRight.setVisibility(View.VISIBLE);
                if(type == WEB_ACTION_TYPE_TEXT){
                    tvRight.setVisibility(View.VISIBLE);
                    tvRight.setText(title);
                    if (highlight) {
                        tvRight.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
                    } else {
                        tvRight.setTextColor(getResources().getColor(R.color.valvirex_white));
                    }
                }else {
                    tvRight.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void setTicketAction(String itemName, String showOrHide) {
            L.i(TAG, "params " + itemName + "showOrHide :" + showOrHide);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeTicketState(itemName, showOrHide);
                }
            });
        }

        @JavascriptInterface
        public void setCloseCallback(String function) {
            L.i(TAG, "set close call back, function is " + function);
            jsGoBack = function;
        }

        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
            finish();
        }

        @JavascriptInterface
        public void webViewGoBack() {
            L.i(TAG, "webview go back, function is ");
            AppPreferences2 ap = AppPreferences2.getInstance();
            ap.setNeedRefresh(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void goMain() {
            goMainActivity();
        }

        @JavascriptInterface
        public void forward(String url, String title, boolean absoluteUrl) {
            L.i(TAG, "forward url is " + url + "title: " + title + "isAbsolute: " + absoluteUrl);
            if (!absoluteUrl) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            Intent intent = new Intent(ctx, WebPageActivity.class);
            intent.putExtra(WebPageActivity.KEY_URL, url);
            intent.putExtra(WebPageActivity.KEY_TITLE, title);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void redirect(String url, String title, boolean absoluteUrl) {
            L.i(TAG, "redirect url is " + url + "title: " + title + "isAbsolute: " + absoluteUrl);
            if (!absoluteUrl) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            L.i(TAG, "redirect url:" + url);
            Intent intent = new Intent(ctx, WebPageActivity.class);
            intent.putExtra(WebPageActivity.KEY_URL, url);
            intent.putExtra(WebPageActivity.KEY_TITLE, title);
            startActivity(intent);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToWeChat(String params) {
            L.i(TAG, "share to we chat: " + params);
            shareWx(params, false);

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToMoments(String params) {
            L.i(TAG, "share to we chat moments: " + params);
            shareWx(params, true);

        }

        @JavascriptInterface
        public void callPhone(String phone) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getUserProfile() {
            L.i(TAG, "get user profile called, profile: " + JsonUtils.toJson(userInfo));
            return JsonUtils.toJson(userInfo);
        }

        @JavascriptInterface
        public void goToUseTicket(final String function) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isCreate = EnterprisePreferences2.getInstance().isEnterpriseCreated(NetManager.getCurrentUserId());
                    String enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(NetManager.getCurrentUserId());
                    if (!isCreate || StringUtils.isEmpty(enterpriseId)) {
                        showPriceTicketDialog();
                    } else {
                        webview.loadUrl("Javascript:" + function + "()");
                    }
                }
            });
        }

        @JavascriptInterface
        public void webLog(String module, String message) {
            L.i(TAG, "web log called, message=" + message);
            L.i(module, message);

        }
    }

    private UrlBean urlBean;

    private String shareType;
    private ShareBean.ParamsBean paramsBean;
    private ShareBean.ShareDes shareDesBean;

    private String params;
    /**
     * Set from the KEY_FROM extra in onCreate and overwritten by shareWx from the parsed
     * ShareBean; onResume reloads the page only while it equals cloudMeeting, so a share can
     * change that behaviour.
     */
    private String from;
    private String shareUrl;
    private String shareDesc;
    private String shareTitle;

    private String userName;
    private long userId;
    private String shareCode;
    private String mergeId;
    private String type;
    private String intentFrom;
    private String enterpriseName;
    private Context mContext;
    private RelativeLayout relaRight;
    private TextView tvRight;
    private TextView tvGoPresent;
    private TextView tvMyTickets;
    /**
     * Names of the page's JS functions run when the present or voucher tab is tapped;
     * changeTicketState sets them from the TicketsTab click field.
     */
    private String presentClick;
    private String myTicketClick;
    /**
     * Which ticket tab is selected; a tap calls the page only when it switches tabs, so tapping
     * the already selected tab just restyles it.
     */
    private boolean isSelectPresent;
    private boolean isSelectMyTicket;
    private LinearLayout layout_layoutwebview;
    private LinearLayout linearCenter;
    private String itemPresentName;
    private String itemTicketName;
    private PriceTicketsDialog priceTicketsDialog;
    /**
     * Function name set by the bridge's setAction; tapping tvRight runs it, and while it is null
     * the tap does nothing.
     */
    private String jsAction;
    private boolean displayEnterpriseResource;
    private String shareImage;
    /**
     * Object returned as JSON by the bridge's getUserProfile.
     */
    private UserInfoOFWebPage userInfo = new UserInfoOFWebPage();
    private ProgressBar progressBar;
    private SingleButtonDialog ticketSuccessDialog;
    /**
     * Snapshot of the need-refresh flag taken in onResume before the delayed reload check reads
     * it.
     */
    private boolean isRefresh;

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        if (getAIDLService() != null && urlKeyId != null) {
            try {
                getAIDLService().loadPushfullUrl(urlKeyId);
                cmr = getAIDLService().getCloudMeetingRoom();
                loginResponse = getAIDLService().getLoginResponseCurrent();
                if (loginResponse != null) {
                    if (loginResponse.getUserProfile() != null) {
                        userName = loginResponse.getUserProfile().getDisplayName();
                        userId = loginResponse.getUserProfile().getId();
                    }
                }
            } catch (RemoteException e) {
                L.e("service getPushfullUrl error", e);
            }
        }
    }

    private void sendShareEvent() {
        // Reports shareTypeString and shareUriString to the service; without a service the event
        // is dropped, and a RemoteException is only printed.
        IServiceAIDL service = getAIDLService();
        if (service != null) {
            try {
                service.reportShareEvent(shareTypeString, shareUriString);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private String parseValueByKey(String url, String key) {
        if (url == null) {
            return "";
        }
        if (url.indexOf(key) > 0) {
            String[] slices = url.split(key);
            if (slices.length > 1) {
                return slices[1].split("&")[0];
            }
        }
        return "";
    }

    private String getParameterValueFromURL(String url, String name) {
        String ret = "";
        if (url.contains("?")) {
            String paramString = url.substring(url.indexOf("?") + 1);
            String params[] = paramString.split("&");
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (params[i].contains(name)) {
                        String p = params[i].substring(name.length() + "=".length());
                        ret = TextUtil.textOrDefault(p, "");
                        break;
                    }
                }
            }
        }
        return ret;
    }

    // hides the securityKey value of a url before it is logged
    private String maskSecurityKey(String link) {
        // Example: "...&securityKey=abc&r=5" becomes "...&securityKey=***&r=5". Every occurrence
        // of the value anywhere in the URL is replaced, and a URL without the key is returned
        // unchanged.
        String key = parseValueByKey(link, URL_CONTENT_WEBVIEW_SECURITYKEY);
        return key.isEmpty() ? link : link.replace(key, "***");
    }

    private void onSelectShareWebview(final String title, final String desc, final String url, final String thumbnail, final String localThumbnail) {
        // Shows the share-target picker. Weibo receives both the remote and the local thumbnail.
        // Both chat targets go through the chat webpage share with the local thumbnail, posting to
        // moments when the type is WEIXIN_CIRCLE. Afterwards the share is recorded and reported
        // through sendShareEvent.
        ShareWebViewSelectDialog.newInstance(this.getSupportFragmentManager(), new ShareWebViewSelectDialog.InputCallback() {
            @Override
            public void onCallback(ShareWebViewSelectDialog.ShareType type) {
                boolean isCircleOfFriend = (type == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE);

                if (type == ShareWebViewSelectDialog.ShareType.SINA_WEIBO) {
                    ShareUtils.shareToWeibo(WebPageActivity.this, title, desc, url, thumbnail, localThumbnail);
                } else {
                    L.i(TAG, "share url: " + url);
                    ShareUtils.shareWebpageToWeixinWithThumb(WebPageActivity.this, R.drawable.ic_weixin_share, localThumbnail, isCircleOfFriend, url, title, desc);
                }
                // Picks the reported type by the chosen ShareType's ordinal, so the array must
                // follow the enum's declaration order: ordinal 0 reports WECHAT, 1 MOMENTS, 2
                // WEIBO.
                shareTypeString = new String[]{WebBusinessActivity.WECHAT, WebBusinessActivity.MOMENTS, WebBusinessActivity.WEIBO}[type.ordinal()];
                shareUriString = url;
                sendShareEvent();
            }
        });
    }

    private void startWatch(long deviceId, Boolean allowRingReminder, Boolean allowControlCamera) {
        // Builds a hard device with the given id and a fixed display name, then starts
        // JalrovikCallActivity as an outgoing peer call in observer mode tagged "web". The two
        // watch options go along as boolean extras.
        UserDevice device = new UserDevice();
        device.setId(deviceId);
        device.setType(DeviceType.HARD.getValue());
        device.setDisplayName(getResources().getString(R.string.featurenemo));
        device.setPublicNemo(true);
        RemoteUri remoteUri = new RemoteUri(String.valueOf(deviceId), DeviceType.HARD);
        Intent intent = new Intent(this, JalrovikCallActivity.class);
        CallIntent
                .putExtra(intent, IntentActions.Call.OUTGOING, null, device, PeerType.PeerType_Peer,
                        CallMode.CallMode_Observer, remoteUri.getUri(), "", "web");
        intent.putExtra("key_ring_reminder", allowRingReminder);
        intent.putExtra("key_control_camera", allowControlCamera);
        startActivity(intent);
    }

    @Override
    protected void onMessage(Message message) {

    }

    @Override
    protected void onPause() {
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }

        // Read now but used 500 ms later by the posted check.
        isRefresh = AppPreferences2.getInstance().isNeedRefresh();

        Handler handler = new Handler();
        // After 500 ms, pages whose URL contains enterprise/pay are not reloaded. Any other page
        // reloads only if it was opened with from=cloudMeeting and the need-refresh flag was set,
        // for example by another page's webViewGoBack. The flag is then cleared, so each set
        // causes one reload.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    if (url.contains("enterprise/pay")) {
                        L.i(TAG, "no reload");
                    } else if (!StringUtils.isEmpty(from) &&
                            from.equals("cloudMeeting") && isRefresh) {
                        webview.reload();
                        AppPreferences2 ap = AppPreferences2.getInstance();
                        ap.setNeedRefresh(false);
                    }
                }

            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (back2MainWhenClickClose) {
                goMainActivity();
                return super.onKeyDown(keyCode, event);
            }
            L.i(TAG, "onKeyDown:" + jsGoBack);
            if (TextUtil.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                executeJsCallback(jsGoBack, null);
            } else if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        intentFrom = getIntent().getStringExtra(FLAG_INTENT_FROM);
        enterpriseName = getIntent().getStringExtra(FLAG_INTENT_ENTERPRISE_NAME);
        from = getIntent().getStringExtra(KEY_FROM);
        urlBean = AppPreferences2.getInstance().getUrlBean();
        if (urlBean != null) {
            userInfo.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        ReminderPreferences reminderPreferences = ReminderPreferences.getInstance();
        // The enterprise-resource flag is stored per user id and reaches the page through
        // getUserProfile.
        displayEnterpriseResource = reminderPreferences.isDisplayEnterpriseResource(NetManager.getCurrentUserId());
        userInfo.setDisplayEnterpriseResource(displayEnterpriseResource);
        // Built before the load at the end of onCreate, which sends these headers with the initial
        // GET.
        setAdditionalHttpHeaders();
        webview = findViewById(R.id.webview);
        webviewTitle = findViewById(R.id.web_title);
        webviewClose = findViewById(R.id.web_close);
        webviewShare = findViewById(R.id.web_share_image);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        tvRight = findViewById(R.id.tv_right);
        relaRight = findViewById(R.id.rela_right);
        linearCenter = findViewById(R.id.linear_center);
        tvGoPresent = findViewById(R.id.tv_go_give);
        tvMyTickets = findViewById(R.id.tv_my_ticket);
        mVideoContainer = findViewById(R.id.videoContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // the video container is shifted by an offset derived from the screen dpi and density
        int density = (int) getResources().getDisplayMetrics().density;
        int xdpi = (int) getResources().getDisplayMetrics().xdpi;
        int ydpi = (int) getResources().getDisplayMetrics().ydpi;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Example: xdpi 420 and density 2.625 cast to 2 gives 420 / 40 = 10 in integer division,
        // times 3.0 = 30.0, divided by 2 = 15 dp. The margins use the negative pixel values of
        // these offsets, shifting the container left and down.
        float paddingLeft = (float) ((xdpi / 40) * 3.0 / density);
        float paddingBottom = (float) ((ydpi / 40) * 3.0 / density);
        L.i(TAG, "layoutParams: density:" + density + " xdpi:" + xdpi + "  ydpi:" + ydpi + "  densityDpi:" + densityDpi + "  paddingleft:" + paddingLeft + "  paddingbottom:" + paddingBottom);

        layoutParams.setMargins(-DisplayUtil.dp2px(this, paddingLeft), 0, 0, -DisplayUtil.dp2px(this, paddingBottom));
        mVideoContainer.setLayoutParams(layoutParams);
        layout_layoutwebview = findViewById(R.id.layout_layoutwebview);
        if (getIntent().getBooleanExtra(ENABLE_HARDWARE_ACCELERATED, false)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mGson = new Gson();
        url = getIntent().getStringExtra(KEY_URL);
        L.i(TAG, "url: " + TextUtil.orDefault(url, ""));

        byte[] data = getIntent().getByteArrayExtra(KEY_DATA);
        isPermanentTitle = getIntent().getBooleanExtra(KEY_TITLE_IS_PERMANENT, false);
        appendAdditional = getIntent().getBooleanExtra(APPEND_ADDITIONAL, true);
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (isPermanentTitle && title != null) {
            webviewTitle.setText(title);
        }

        // The URL is extended before it is logged or loaded, so the loaded URL carries the
        // security key while the log line shows it masked.
        if (url != null) {
            if (appendAdditional) {
                appendValvirexParameters();
            }
            L.i(TAG, "my_cloud_url:" + maskSecurityKey(url));
            parseCommonUrl(url);
        }

        // Uses the same order as the back key: page close callback first, then WebView history,
        // then finishing the activity.
        webviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i(TAG, "on toolbar back pressed:" + jsGoBack);
                if (TextUtil.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                    executeJsCallback(jsGoBack, null);
                } else if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });


        webviewShare.setOnClickListener(new View.OnClickListener() {
            // Asks the page for share info by calling its onShareInfo(). With the returned fields
            // it opens the target picker, passing SHARE_THUMBNAIL_OUTPAGE_FILE as the local
            // thumbnail. A null result, the text null or JSON that does not parse shows nothing.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                webview.evaluateJavascript("Javascript:onShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        L.i("Javascript:onShareInfo() onReceiveValue=" + value);
                        if (StringUtils.isEmpty(value) || value.toLowerCase().equals("null")) {
                            L.e(TAG, "live share info is empty!");
                            return;
                        }
                        // reformat the object string to normal json string.
                        String jsonData = value.replaceAll("\\\\", "").replace("\"{", "{").replace("}\"", "}");
                        // Example: evaluateJavascript returns the object as a quoted JSON string
                        // such as "{\"shareTitle\":\"Hi\"}"; stripping backslashes and the quotes
                        // around the braces gives {"shareTitle":"Hi"}, which Gson can read.
                        LiveShareResponse shareObj = JsonUtils.fromJson(jsonData, LiveShareResponse.class);

                        if (shareObj == null) {
                            L.e(TAG, "live share info is empty!");
                            return;
                        }

                        onSelectShareWebview(shareObj.getShareTitle(), shareObj.getShareDescription(), shareObj.getShareUrl(),
                                shareObj.getShareThumbnail(), WebPageActivity.SHARE_THUMBNAIL_OUTPAGE_FILE);
                    }
                });
            }
        });
        // Hidden until onPageFinished sees shareType= in the loaded URL.
        webviewShare.setVisibility(View.GONE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);// 如果要打开js功能，必须设置该属性w
        // The HTTP cache is bypassed on loads, and the wide-viewport and overview settings fit the
        // page to the screen width.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Only pages H5PageManager treats as own get the jalrovik bridge; on other pages the
        // injected JS callbacks find no window.jalrovik.
        if (H5PageManager.getInstance().isOwnPage(url)) {
            webview.addJavascriptInterface(new MyJavaScriptInterface(this), "jalrovik");
        }
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Appends JALROVIK directly to the platform user agent, with no separator.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "JALROVIK");

        webview.getSettings().setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        // 1024 * 1024 * 8 bytes = 8 MB of application cache, stored in the app's cache directory,
        // where the database path below also points.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // Below Jelly Bean the setter is not public API, so it is looked up and invoked by
        // reflection; any lookup or invocation failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method set = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{
                        boolean.class});
                if (set != null) {
                    set.invoke(webSettings, new Object[]{
                            false});
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Download links are handed to an external app through ACTION_VIEW instead of being saved;
        // if no app accepts the intent, the exception is swallowed.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent intentDownload = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intentDownload);
                } catch (Exception e) {
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets the
            // progress, so each new load makes it reappear.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title == null) {
                    return;
                }
                if (!title.startsWith("http") && !title.startsWith("https") &&
                        !title.startsWith("minecmr.html")) {
                    setWebTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                fullScreen();
                L.i(TAG, "layoutParams view:" + view.getPaddingLeft() + "  " + view.getPaddingTop());
                layout_layoutwebview.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mCallBack = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                fullScreen();
                if (mCallBack != null) {
                    mCallBack.onCustomViewHidden();
                }

                layout_layoutwebview.setVisibility(View.VISIBLE);
                mVideoContainer.removeAllViews();
                mVideoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }


        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                L.i(TAG, "override url:" + TextUtil.orDefault(url, ""));
                parseCommonUrl(url);


                // Agreement pages are shown at 300% text size; any other URL resets the zoom to
                // 100%.
                if (url.contains("jalrovik-agreement.html")) {
                    webview.getSettings().setTextZoom(300);
                } else {
                    webview.getSettings().setTextZoom(100);
                }

                if (url.contains(KEY_EVENT_CLIPBOARD_COPY)) {
                    //复制到剪贴板
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text after the marker is Base64; the decoded text is put on the
                    // clipboard and the navigation is consumed.
                    byte[] data = url.substring(url.indexOf(KEY_EVENT_CLIPBOARD_COPY) + KEY_EVENT_CLIPBOARD_COPY.length()).getBytes();
                    String text = new String(Base64.decode(data, Base64.DEFAULT));
                    clipboard.setText(text);
                    return true;
                } else if (url.contains(KEY_EVENT_OPEN_BROWSER)) {
                    //调用外部浏览器打开
                    byte[] data = url.substring(url.indexOf(KEY_EVENT_OPEN_BROWSER) + KEY_EVENT_OPEN_BROWSER.length()).getBytes();
                    String link = new String(Base64.decode(data, Base64.DEFAULT));
                    Uri webLink = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webLink); //动作为显示
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (url.contains(KEY_EVENT_VIDEO_PLAY)) {
                    L.i(TAG, "start play video and set orientation to portrait");
                    // The decoded video URL is handed to WebPageVideoPlayActivity under the extra
                    // videoUrl.
                    byte[] data = url.substring(url.indexOf(KEY_EVENT_VIDEO_PLAY) + KEY_EVENT_VIDEO_PLAY.length()).getBytes();
                    String videoUrl = new String(Base64.decode(data, Base64.DEFAULT));
                    Intent intent = new Intent(WebPageActivity.this, WebPageVideoPlayActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    startActivity(intent);
                    return true;
                } else if (url.indexOf(KEY_EVENT_STRING_SEND_LOG) > 0) {
                    UploadLogUtil uploadLogUtil = new UploadLogUtil(WebPageActivity.this, null, NetManager.getInstance().getLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
                    String[] paramSlice = url.split("title=");
                    String feedbackContent = "Android_feedback_" + VersionUtil.getVersionName(WebPageActivity.this) + "_";
                    if (paramSlice.length > 1 && paramSlice[1] != null) {
                        feedbackContent = feedbackContent + URLDecoder.decode(paramSlice[1]);
                    } else {
                        feedbackContent = feedbackContent + "From BBS Log";
                    }
                    uploadLogUtil.startZipLast2Logs(feedbackContent, true);
                }

                // Scheme checks compare against the lowercased URL, so prefixes match in any
                // letter case.
                if ((url != null) && (url.toLowerCase().startsWith(KEY_EVENT_STRING_OPENNEMOS))) {
                    Intent intent = new Intent(WebPageActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    WebPageActivity.this.startActivity(intent);
                } else if ((url != null) && (url.toLowerCase().startsWith(KEY_EVENT_STRING_SHARE))) {
                    // The four share values come from the link's query. The thumbnail is
                    // downloaded first, and the picker opens only after a successful download. A
                    // malformed thumbnail URL throws from new URL and is caught below, so no
                    // picker appears; a failed download shows none either.
                    final String shareTitle = getParameterValueFromURL(url, "shareTitle");
                    final String shareDescription = getParameterValueFromURL(url, "shareDescription");
                    final String shareUrl = getParameterValueFromURL(url, "shareUrl");
                    final String shareThumbnail = getParameterValueFromURL(url, "shareThumbnail");
                    try {
                        final String localThumbnailPath = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        final URL thumbnail = new URL(shareThumbnail);
                        FileDownloadManager.getInstance().download(thumbnail.toString(), localThumbnailPath).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new RequestObserver<Response>(thumbnail.toString()) {
                                    @Override
                                    public void onNext(Response response, boolean isJSON) {
                                        if (response.isSuccessful()) {
                                            L.i(TAG, "succeed to download inpage share picture " + shareThumbnail);
                                            renameThumbnailFile(localThumbnailPath, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                            onSelectShareWebview(shareTitle, shareDescription, shareUrl, shareThumbnail, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                        } else {
                                            L.i(TAG, "failed to download share inpage picture " + shareThumbnail);
                                        }
                                    }

                                    @Override
                                    public void onException(Throwable t) {
                                        deleteThumbnailFile(localThumbnailPath);
                                        L.i(TAG, "on exception, exception is " + t.toString());
                                        t.printStackTrace();
                                    }

                                    @Override
                                    public void onHttpError(HttpException t, String errorMessage, boolean isJSON) {
                                        super.onHttpError(t, errorMessage, isJSON);
                                        deleteThumbnailFile(localThumbnailPath);
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if ((url != null) && (url.toLowerCase().startsWith(KEY_EVENT_GOTO_BROWSER))) {
                    // Cuts the prefix by length from the original URL, which works because only
                    // the compared copy was lowercased; an empty remainder opens nothing.
                    String destUrl = url.substring(KEY_EVENT_GOTO_BROWSER.length(), url.length());
                    destUrl = TextUtil.orDefault(destUrl, "");
                    if (!destUrl.isEmpty()) {
                        Uri webLink = Uri.parse(destUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webLink); //动作为显示
                        WebPageActivity.this.startActivity(intent);
                    }
                } else if (url != null && url.toLowerCase().startsWith(KEY_EVENT_STRING_WATCH)) {
                    Boolean allowRingReminder = false;
                    Boolean allowControlCamera = false;
                    String deviceId = parseValueByKey(url, URL_CONTENT_WEBVIEW_WATCH_DEVICEID);
                    // deviceid values that are missing, unparsable (parsed to -1) or not positive
                    // end the handling here while the navigation is still consumed.
                    long deviceIDLong = LocaleUtil.parseLong(deviceId, -1L);
                    if (deviceIDLong <= 0) {
                        return true;
                    }
                    String ringReminder = parseValueByKey(url, URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER);
                    String cameraControl = parseValueByKey(url, URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL);
                    allowRingReminder = Boolean.parseBoolean(ringReminder);
                    allowControlCamera = Boolean.parseBoolean(cameraControl);
                    try {
                        // Without a network connection an alert is shown and nothing starts; a
                        // RemoteException skips the check and the watch proceeds.
                        if (!getAIDLService().isNetworkConnected()) {
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    startWatch(deviceIDLong, allowRingReminder, allowControlCamera);
                } else if ((url != null) && (url.toLowerCase().startsWith(KEY_EVENT_STRING_CALL))) {
                    // All values are read up front; a missing key yields "", which the branches
                    // below treat as absent.
                    String deviceId = parseValueByKey(url, URL_CONTENT_WEBVIEW_DEVICEID);
                    String nemoNumber = parseValueByKey(url, URL_CONTENT_WEBVIEW_NEMO_NUMBER);
                    String conferenceNumber = parseValueByKey(url, URL_CONTENT_WEBVIEW_CONF_NUMBER);
                    String password = parseValueByKey(url, URL_CONTENT_WEBVIEW_CONF_PASSWORD);
                    String livingNo = parseValueByKey(url, URL_CONTENT_WEBVIEW_LIVING_NO);
                    String liveId = parseValueByKey(url, URL_CONTENT_WEBVIEW_LIVE_ID);
                    String action = parseValueByKey(url, URL_CONTENT_WEBVIEW_ACTION);
                    try {
                        if (!getAIDLService().isNetworkConnected()) {
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The first non-empty value wins: nemoNumber with password, then deviceId,
                    // then conferenceNumber with password, then livingNo. For livingNo,
                    // action=start (any case) also passes liveId. With none set, nothing is
                    // called.
                    if (!nemoNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithPassword(nemoNumber, password);
                    } else if (!deviceId.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).call(deviceId);
                    } else if (!conferenceNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithPassword(conferenceNumber, password);
                    } else if (!livingNo.isEmpty()) {
                        if(action.equalsIgnoreCase("start")) {
                            new MakeCallManager(WebPageActivity.this).call(livingNo, password, liveId);
                        } else {
                            new MakeCallManager(WebPageActivity.this).call(livingNo, password, "");
                        }
                    }

                } else if (url.contains("alipay")) {
                    final Activity activity = WebPageActivity.this;
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            Uri alipayUrl = Uri.parse(url);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                        } catch (Exception e) {
                            new AlertDialog.Builder(WebPageActivity.this)
                                    .setMessage(activity.getString(R.string.string_alipay_tip))
                                    .setPositiveButton(activity.getString(R.string.string_now_install_tip),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int i) {
                                                    Uri uri = Uri.parse("https://d.alipay.com");
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                }

                                            })
                                    .setNegativeButton(activity.getString(R.string.cancel), null).show();

                        }
                        return true;
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        H5PageManager.getInstance().keepBridgeToOwnPages(view, url);
                        view.loadUrl(url);
                    } else {
                        return true;
                    }
                } else if (url.startsWith("weixin://")) {
                    final Activity activity = WebPageActivity.this;
                    try {
                        Uri weixinUrl = Uri.parse(url);
                        WebPageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
                        return true;
                    } catch (Exception e) {
                        new AlertDialog.Builder(WebPageActivity.this)
                                .setMessage(activity.getString(R.string.string_weixin_tip))
                                .setPositiveButton(activity.getString(R.string.sure),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                        return true;
                    }
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // Payment pages from this host are loaded with an added Referer header instead
                    // of the default navigation.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://www.vendor.example");
                    H5PageManager.getInstance().keepBridgeToOwnPages(view, url);
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("tel:")) {
                    final Activity activity = WebPageActivity.this;
                    // tel: links open the dialer with the number filled in; nothing is dialed
                    // automatically.
                    Uri telUrl = Uri.parse(url);
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, telUrl));
                } else if (!StringUtils.isEmpty(url)) {
                    // The URL is URL-decoded before use, so %3A becomes ':' and '+' becomes a
                    // space; any result containing http then loads in this WebView.
                    String realUrl = URLDecoder.decode(url);
                    if(realUrl.contains("http")){
                        H5PageManager.getInstance().keepBridgeToOwnPages(view, realUrl);
                        view.loadUrl(realUrl);
                    }else if(realUrl.contains("valvirex-set://config?title=")){
                        String[] split = realUrl.split("&");
                        for (String key: split) {
                            if (key.contains("valvirex-set://config?title=")) {
                                String title = key.replace("valvirex-set://config?title=", "");
                                return true;
                            }
                        }
                    }

                }

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null && url.indexOf(URL_CONTENT_WEBVIEW_SHARETYPE) > 0) {
                    webview.loadUrl(JS_CALLBACK_SHARESNS);
                    webviewShare.setVisibility(View.VISIBLE);
                } else if (url != null) {
                    webviewShare.setVisibility(View.INVISIBLE);
                }
                parseCommonUrl(url);
                // A liveVideo page with notify=yes makes back and close open the main screen and
                // asks the service to open settings.
                if(url.contains("liveVideo") && url.contains("notify=yes")) {
                    back2MainWhenClickClose = true;
                    try {
                        getAIDLService().openSettings();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // The ticket success dialog appears on the first finished page only, because
                // intentFrom is cleared right after showing it.
                if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals(FLAG_INTENT_ENTERPRISE_TICKETS)) {
                    showTicketSuccessDialog();
                    intentFrom = "";
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load hides the whole WebView and logs the error code.
                webview.setVisibility(View.INVISIBLE);
                L.i(TAG, "on load error, error code is" + errorCode);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            }
        });

        // Without KEY_DATA the URL loads as a GET with additionalHttpHeaders; with it, as a POST
        // with the bytes as body and no extra headers. A null URL loads nothing.
        if (data == null) {
            if (url != null) {
                L.i(TAG, "url : " + maskSecurityKey(url) + " additional: " + additionalHttpHeaders.toString());
                webview.loadUrl(url, additionalHttpHeaders);
            }
        } else {
            if (url != null) {
                webview.postUrl(url, data);
            }
        }

        // Runs the function last set by setAction with no arguments; before any setAction call the
        // tap does nothing.
        tvRight.setOnClickListener(v -> {
            if (jsAction == null) {
                return;
            }
            L.i(TAG, "call webaction: " + jsAction);
            executeJsCallback(jsAction, null);
        });

        tvGoPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the page's present-tab function only when switching from the other tab,
                // then restyles both tabs so present looks selected.
                if (!isSelectPresent) {
                    isSelectMyTicket = false;
                    isSelectPresent = true;
                    webview.loadUrl("Javascript:" + presentClick + "()");
                }
                tvGoPresent.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));
                tvMyTickets.setBackground(null);
                tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.WHITE));
            }
        });

        tvMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the present tab: calls myTicketClick only when switching, then styles
                // the voucher tab as selected.
                if (!isSelectMyTicket) {
                    isSelectPresent = false;
                    isSelectMyTicket = true;
                    webview.loadUrl("javascript:" + myTicketClick + "()");
                }
                tvMyTickets.setBackground(mContext.getResources().getDrawable(R.drawable.boder_tickets_code_style));
                tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
                tvGoPresent.setBackground(null);
                tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.WHITE));
            }
        });


    }

    public void closeWebViewPage() {
        // Finishes in every case; with back2MainWhenClickClose set it first opens the main screen.
        if (back2MainWhenClickClose) {
            goMainActivity();
        }

        finish();
    }

    private void appendValvirexParameters() {
        String paramLine = String.format("securityKey=%s", ApiManager.getSecurityKey());
        if (!url.contains("securityKey=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }

        paramLine = String.format("appVersion=%s", VersionUtil.getVersionName(this));
        if (!url.contains("appVersion=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }

        if (!url.contains("platform=")){
            if (url.contains("?")){
                url += "&platform=android";
            }else{
                url += "?platform=android";
            }
        }

        paramLine = String.format("customizedkey=%s", "rflink");
        if (!url.contains("customizedkey=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }

        Random random = new Random();
        // nextInt(9999) gives a value from 0 to 9998, so each open usually produces a different
        // URL.
        int rValue = random.nextInt(9999);
        paramLine = String.format("r=%d", rValue);
        if (!url.contains("r=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }

        paramLine = String.format("host=%s", NetManager.getInstance().getHost());
        if (!url.contains("host=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }

        // Language and country joined by '_', e.g. en_US; with no country set the value ends in a
        // bare '_'.
        paramLine = String.format("locale=%s", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        if (!url.contains("locale=")) {
            if (url.contains("?")) {
                url += "&" + paramLine;
            } else {
                url += "?" + paramLine;
            }
        }
    }

    private void setAdditionalHttpHeaders() {
        // Builds the n-ua header as '&'-joined KEY=value pairs: platform, version code, screen
        // size as width*height, manufacturer, model, OS version, API level and the last
        // BaiduLocationManager longitude and latitude. Example fragment:
        // PL=ANDROID&AV=120&RL=1080*2340.
        DeviceInfoUtils.DeviceInfo dm = DeviceInfoUtils.getDeviceInfo();
        StringBuffer abTag = new StringBuffer();
        abTag.append("PL=ANDROID");
        abTag.append("&AV=" + VersionUtil.getVersionCode(this));
        abTag.append("&DR=6528");
        abTag.append("&RL=" + dm.getScreenWidth() + "*" + dm.getScreenHeight());
        abTag.append("&MF=" + dm.getManufacturer());
        abTag.append("&MO=" + dm.getModel());
        abTag.append("&OS=" + dm.getOsVersion());
        abTag.append("&API=" + dm.getApiLevel());
        abTag.append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude());
        abTag.append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());

        additionalHttpHeaders.put("n-ua", abTag.toString());
        // The locale string with '_' turned into '-', so en_US becomes en-US.
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    private void downloadShareThumbnail(String url, final String localFile) {
        // Downloads into localFile + ".tmp" on the IO scheduler, then on the main thread renames
        // it to localFile for a successful response only. Errors delete the temp file, so a
        // partial download does not replace the last complete thumbnail.
        try {
            final String localThumbnailPath = localFile + ".tmp";
            // A malformed address makes new URL throw; the catch below prints it and no download
            // starts.
            final URL thumbnail = new URL(url);
            FileDownloadManager.getInstance().download(thumbnail.toString(), localThumbnailPath).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new RequestObserver<Response>(thumbnail.toString()) {
                        @Override
                        public void onNext(Response response, boolean isJSON) {
                            if (response.isSuccessful()) {
                                L.i(TAG, "succeed to download share picture " + url);
                                renameThumbnailFile(localThumbnailPath, localFile);
                            } else {
                                L.i(TAG, "failed to download share picture " + url);
                            }
                        }

                        @Override
                        public void onException(Throwable t) {
                            deleteThumbnailFile(localThumbnailPath);
                            t.printStackTrace();
                        }

                        @Override
                        public void onHttpError(HttpException t, String errorMessage, boolean isJSON) {
                            super.onHttpError(t, errorMessage, isJSON);
                            deleteThumbnailFile(localThumbnailPath);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCommonUrl(String url) {
    }

    private void setWebTitle(String title) {
        // A permanent title blocks all updates; a null or empty title clears the text. The update
        // is posted rather than applied directly, so callers on bridge threads reach the view on
        // the handler's thread.
        if (isPermanentTitle) {
            return;
        } else if (title == null || title.isEmpty()) {
            this.webviewTitleString = "";
        } else {
            this.webviewTitleString = title;
        }
        changeTitleHandler.post(changeTitleRunnable);
    }

    @Override
    public void onBackPressed() {
        L.i(TAG, "onBackPressed:" + jsGoBack);
        if (TextUtil.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
            executeJsCallback(jsGoBack, null);
        } else if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    private void executeJsCallback(String jsFunc, String data) {
        // The argument is escaped for a single-quoted JS string. Example: data it's becomes it\'s,
        // and the call loads Javascript:fn('it\'s'). With null data the function is called with no
        // arguments.
        if (data != null) {
            // escape the argument so it stays inside the JS string literal
            String escaped = data.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webview.loadUrl("Javascript:" + jsFunc + "('" + escaped + "')");
        } else {
            webview.loadUrl("Javascript:" + jsFunc + "()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULTCODE && requestCode == REQUESTCODE) {
            String scanResult = data.getStringExtra("scanResult");
            if (isJumpToScan) {
                isJumpToScan = false;
                if (TextUtil.isNotEmpty(jsScanCode) && !jsScanCode.equals("undefined")) {
                    L.i(TAG, "h5 page do this back action, " + jsScanCode);
                    executeJsCallback(jsScanCode, scanResult);
                }
            }
        }


    }

    private void changeTicketState(String params, String showOrHide) {
        // showOrHide "1" shows and "0" hides the tab bar, and any other value leaves it as is.
        // Each entry keyed present or voucher sets its tab's selection style, click function and
        // label; entries with other keys are skipped.
        List<TicketsTab> ticketsTab = mGson.fromJson(params, new TypeToken<List<TicketsTab>>() {
        }.getType());
        if (!StringUtils.isEmpty(showOrHide) && showOrHide.equals("1")) {
            linearCenter.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(showOrHide) && showOrHide.equals("0")) {
            linearCenter.setVisibility(View.GONE);
        }
        if (ticketsTab != null && ticketsTab.size() > 0) {
            for (TicketsTab tabTickets : ticketsTab) {
                if (tabTickets.getKey().equals("present")) {
                    isSelectPresent = tabTickets.isSelected();
                    if (isSelectPresent) {
                        tvGoPresent.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                        tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));
                    } else {
                        tvGoPresent.setBackground(null);
                        tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.WHITE));
                    }
                    presentClick = tabTickets.getClick();
                    itemPresentName = tabTickets.getItem();
                    tvGoPresent.setText(getString(R.string.string_give_present));
                } else if (tabTickets.getKey().equals("voucher")) {
                    isSelectMyTicket = tabTickets.isSelected();
                    if (isSelectMyTicket) {
                        tvMyTickets.setBackground(mContext.getResources().getDrawable(R.drawable.boder_tickets_code_style));
                        tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
                    } else {
                        tvMyTickets.setBackground(null);
                        tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.WHITE));
                    }
                    myTicketClick = tabTickets.getClick();
                    itemTicketName = tabTickets.getItem();
                    tvMyTickets.setText(getString(R.string.string_my_tickets_tip));
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareWx(final String params, final boolean isCircleShare) {
        if (StringUtils.isEmpty(userName) && getAIDLService() != null) {
            try {
                loginResponse = getAIDLService().getLoginResponseCurrent();
                if (loginResponse != null) {
                    if (loginResponse.getUserProfile() != null) {
                        userName = loginResponse.getUserProfile().getDisplayName();
                        userId = loginResponse.getUserProfile().getId();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (!StringUtils.isEmpty(params)) {
            ShareBean shareBean = JsonUtils.fromJson(params, ShareBean.class);
            if (shareBean != null) {
                from = shareBean.getFrom();
                shareType = shareBean.getShareType();
                // Per-share fields are reset so values from an earlier share do not leak into this
                // one.
                paramsBean = null;
                shareDesBean = null;
                shareCode = null;
                mergeId = null;

                if (shareBean.getContent() != null) {
                    this.params = shareBean.getContent().getParams();
                    shareUrl = shareBean.getContent().getUrl();
                    shareDesc = shareBean.getContent().getDesc();
                    shareTitle = shareBean.getContent().getTitle();
                    shareImage = shareBean.getContent().getImg();
                }
                // content.params is a second JSON string inside the share JSON, parsed into
                // ParamsBean.
                if (!StringUtils.isEmpty(this.params)) {
                    paramsBean = JsonUtils.fromJson(this.params, ShareBean.ParamsBean.class);
                }

                // Merge invitations: shareDesc is itself JSON naming the applying company, and
                // only shareType mp sends a mini-program share.
                if (!StringUtils.isEmpty(from) && from.equals("enterpriseCombine")) {
                    //enterpriseCombine
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonUtils.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null) {
                        mergeId = paramsBean.getMergeId();
                    }

                    if (shareDesBean != null) {

                        String companyName = shareDesBean.getApplyName();
                        String receiveName = shareDesBean.getReceiveName();
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                            String desc = getString(R.string.string_merge_join_company_tip, companyName);
                            ShareUtils.shareMiniProgramMergeEnterprise(this, getString(R.string.string_accoutn_merge_tip),
                                    shareDesc, R.drawable.min_app_bg, desc, mergeId, userName, userId);
                        }
                    }
                } else if (!StringUtils.isEmpty(from) && from.equals("schedule")) {
                    // Meeting schedules: shareCode comes from params or, when missing, from
                    // ShareUtils.getFileName of the share URL; only shareType mp with a parsed
                    // description sends anything.
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonUtils.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null) {
                        shareCode = paramsBean.getShareCode();
                    }
                    if (StringUtils.isEmpty(shareCode)) {
                        shareCode = ShareUtils.getFileName(shareUrl);
                    }
                    if (shareDesBean != null && !StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                        ShareUtils.shareMiniProgramMeeting(this, getString(R.string.click_join_meeting),
                                shareDesc, R.drawable.min_app_bg, shareDesBean.getTopic(),
                                shareDesBean.getStartTime(), shareDesBean.getConferenceNumber(),
                                shareCode, userName, userId);
                    }
                } else if (!StringUtils.isEmpty(from) && from.equals("live")) {
                    try {
                        // Live shares load the image through ImageLoader, save it to the .tmp
                        // path, rename it to SHARE_THUMBNAIL_INPAGE_FILE and send a card with it.
                        // If loading fails or throws, a card with the default icon is sent
                        // instead. Only shareType card sends anything.
                        final String localThumbnailPath = SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        ImageLoader.getInstance().load(shareImage,
                                new RequestListener<Bitmap>() {

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        L.i(TAG, "load image file failure:" + e.getMessage());
                                        deleteThumbnailFile(localThumbnailPath);
                                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                            ShareUtils.shareWebpageToWeixin(WebPageActivity.this, R.drawable.ic_weixin_share, isCircleShare,
                                                    shareUrl, shareTitle, shareDesc);
                                        }

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource,
                                                                   Object model, Target<Bitmap> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        L.i(TAG, "load image file success !!!");
                                        BitmapUtil.saveToFile(resource, new File(localThumbnailPath));
                                        renameThumbnailFile(localThumbnailPath, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                            ShareUtils.shareWebpageToWeixinWithThumb(WebPageActivity.this, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE,
                                                    isCircleShare, shareUrl, shareTitle, shareDesc);
                                        }
                                        return false;
                                    }

                                });
                    } catch (Exception e) {
                        L.e(TAG, "catch exception, share to wechat by default image" + e.getStackTrace());
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                            ShareUtils.shareWebpageToWeixin(this, R.drawable.ic_weixin_share, isCircleShare,
                                    shareUrl, shareTitle, shareDesc);
                        }
                    }

                } else if (!StringUtils.isEmpty(from) && from.equals("voucher")) {
                    // Voucher shares branch on params type: voucher sends a ticket mini-program,
                    // meeting sends a meeting mini-program built from params, and invite needs a
                    // loaded login profile for the enterprise invitation.
                    if (paramsBean != null) {
                        type = paramsBean.getType();
                        if (!StringUtils.isEmpty(type) && type.equals("voucher")) {
                            String dispenseRecordId = paramsBean.getDispenseRecordId();
                            String md5 = paramsBean.getMd5();
                            String voucherId = paramsBean.getVoucherId();
                            String moneyAmount = paramsBean.getMoneyAmount();
                            String dispenseUserId = paramsBean.getDispenseUserId();
                            String typeName = paramsBean.getTypeName();
                            String dispenseEnterpriseId = paramsBean.getDispenseEnterpriseId();
                            String dispenseNum = paramsBean.getDispenseNum();
                            String endTime = paramsBean.getEndTime();
                            long currentTime = System.currentTimeMillis();
                            String mpTitle = getString(R.string.string_mp_ticket_tip, moneyAmount);
                            String desc = getString(R.string.string_free_use_cloud_meeting);
                            ShareUtils.shareMiniProgramVoucher(this, mpTitle, shareDesc, R.drawable.tickets_bg_mp, desc, voucherId, dispenseUserId,
                                    moneyAmount, dispenseRecordId, md5, currentTime, typeName, dispenseEnterpriseId, dispenseNum, endTime);
                        } else if (!StringUtils.isEmpty(type) && type.equals("meeting")) {
                            String topic = paramsBean.getTopic();
                            String shareTime = paramsBean.getTime();
                            String confNumber = paramsBean.getMeetingNumber();
                            String cmrNumber = paramsBean.getShareCode();
                            String desc = getString(R.string.cmr_share_time, shareTime) + "\n" + getString(R.string.cmr_share_content, confNumber);
                            ShareUtils.shareMiniProgramMeeting(this, getString(R.string.click_join_meeting),
                                    desc, R.drawable.min_app_bg, topic,
                                    shareTime, confNumber, cmrNumber, userName, userId);
                        } else if (!StringUtils.isEmpty(type) && type.equals("invite") && loginResponse != null && loginResponse.getUserProfile() != null) {
                            String enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
                            String enterpriseName = EnterprisePreferences2.getInstance().getEnterpriseName(loginResponse.getUserProfile().getId());
                            String shortInviteName = loginResponse.getUserProfile().getDisplayName();
                            long userId = loginResponse.getUserProfile().getId();
                            // Names longer than five characters keep their first four plus an
                            // ellipsis, e.g. Alexander becomes Alex…; a five-character name stays
                            // whole.
                            if (shortInviteName.length() > 5) {
                                shortInviteName = shortInviteName.substring(0, 4) + "…";
                            }
                            String mpTitle = getString(R.string.string_invate_click_use, shortInviteName);
                            ShareUtils.shareMiniProgramEnterpriseInvite(this, mpTitle, "", R.drawable.min_app_bg,
                                    enterpriseId, enterpriseName, shortInviteName, System.currentTimeMillis(), shortInviteName, userId);
                        }
                    }

                }
            }
        }

    }

    private FrameLayout mVideoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;

    private void fullScreen() {

        // Toggles between portrait and landscape from the current orientation, so the show and
        // hide calls for fullscreen video cancel each other out.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void showPriceTicketDialog(){
        // Builds the dialog once and reuses it. Its button opens CreateEnterpriseActivity and
        // finishes this page, while the close icon only dismisses it.
        int voucherPriceType = TicketPreferences.getInstance().getMoneyAmount();
        List<TicketsBean.ReceiveLastItemListBean> ticketList = TicketPreferences.getInstance().getTicketList();
        if (priceTicketsDialog == null) {
            priceTicketsDialog = new PriceTicketsDialog.Builder().build();
            PriceTicketsDialog.Builder builder = priceTicketsDialog.getBuilder();
            builder.setTitle(getString(R.string.string_use_for_company));
            builder.setButtonText(getString(R.string.string_now_create_company));
            // The amounts 480 and 360 select matching price images; any other amount leaves the
            // builder's default image.
            if (voucherPriceType == 480) {
                builder.setPriceImage(R.drawable.price_480);
            } else if (voucherPriceType == 360) {
                builder.setPriceImage(R.drawable.price_360);
            }
            builder.setTicketList(ticketList);
            priceTicketsDialog.setCancelable(false);
            priceTicketsDialog.setOnDialogCallback(new PriceTicketsDialog.OnDialogCallback() {
                @Override
                public void onButtonClicked(Button button) {
                    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                        priceTicketsDialog.dismissAllowingStateLoss();
                    }
                    Intent intent = new Intent(WebPageActivity.this, CreateEnterpriseActivity.class);
                    intent.putExtra("flag_intent_from", "flag_intent_tickets");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onCloseClicked(ImageView imageView) {
                    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                        priceTicketsDialog.dismissAllowingStateLoss();
                    }
                }
            });
        }
        // Shows the dialog only if it is neither visible nor added, so repeated goToUseTicket
        // calls do not stack it. showNow commits at once, which makes getDialog() available for
        // the cancel settings that follow.
        if (!priceTicketsDialog.isVisible() && !priceTicketsDialog.isAdded()) {
            priceTicketsDialog.showNow(getSupportFragmentManager(), "priceTicketDialog");
            priceTicketsDialog.getDialog().setCancelable(false);
            priceTicketsDialog.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public void showTicketSuccessDialog(){
        // Builds a new non-cancelable dialog on each call, with the stored enterprise name and
        // ticket amount in its text. It is added and removed through fragment transactions, and
        // both the button and the close icon remove it.
        int voucherPriceType = TicketPreferences.getInstance().getMoneyAmount();
        ticketSuccessDialog = new SingleButtonDialog.Builder()
                .setTitle(mContext.getString(R.string.string_receive_success))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setShowClose(true)
                .setContent(getString(R.string.string_ticket_dialog_tip,enterpriseName,String.valueOf(voucherPriceType)))
                .setButtonText(getString(R.string.bind_nemo_succeed_dialog))
                .setCallback(new SingleButtonDialog.OnDialogCallback() {
                    @Override
                    public void onButtonClicked(Button button) {
                        getSupportFragmentManager().beginTransaction().remove(ticketSuccessDialog).commit();
                    }

                    @Override
                    public void onCloseClicked(ImageView imageView) {
                        getSupportFragmentManager().beginTransaction().remove(ticketSuccessDialog).commit();
                    }
                }).build();
        ticketSuccessDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(ticketSuccessDialog, "showReceiveTicketSuccessDialog").commit();
    }
}
