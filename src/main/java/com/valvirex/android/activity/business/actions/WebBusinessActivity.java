/*
 * Hosts a web page in a WebView and links it to the native app through a JavaScript bridge, custom
 * URL schemes and script callbacks. The activity builds extra request headers, loads the page, and
 * then watches navigations. Navigations can place calls, open a share dialog, add login values to
 * vote pages or set the toolbar title. A page treated as the app's own gets a bridge object that
 * can set the title, toolbar action, share button and back handler, start calls, open contact
 * pickers and share to several targets. Results go back to the page either by running a named
 * JavaScript function or by calling messageHandler with a JSON event. The bridge runs on a
 * background thread, so UI work is moved to the main thread.
 */
package com.valvirex.android.activity.business.actions;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.utils.DeviceInfoUtils;
import android.utils.LocaleUtil;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.data.ShareContent;
import com.valvirex.android.net.bean.ShareBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences;
import com.valvirex.android.preferences.ReminderPreferences;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.android.thirdparty.ShareUtils;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.FileDownloadManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.observer.RequestObserver;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.image.BitmapUtil;

import app.remote.IServiceAIDL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;

import retrofit2.HttpException;

public class WebBusinessActivity extends BaseMobileActivity {

    /**
     * Intent extra key for the page URL; initView reads it, and redirect and forward write it when
     * they open another instance of this activity.
     */
    public static final String WEB_BUSINESS_URL = "web_business_url";

    /**
     * Intent extra key for the optional toolbar title; when it is absent, the title view keeps its
     * layout visibility until the page sets a title.
     */
    public static final String WEB_BUSINESS_TITLE = "web_business_title";

    public static final int SHARE_TO_WEIXIN = 0;

    public static final int SHARE_TO_EMAIL = 1;

    public static final int SHARE_TO_SMS = 2;

    public static final int SHARE_TO_CLIPBOARD = 3;

    /**
     * These three names are indexed by ShareWebViewSelectDialog.ShareType ordinal in
     * onSelectShareWebview, so that enum's order must match WECHAT, MOMENTS, WEIBO.
     */
    public static final String WECHAT = "wechat";

    public static final String MOMENTS = "moments";

    public static final String WEIBO = "weibo";

    /**
     * Request code shared by both contact pickers; onActivityResult handles either result the same
     * way and returns it to selectContactCallback.
     */
    public static final int SELECT_CONTACT_CODE = 100;

    /**
     * Action types for the bridge's setAction: TEXT shows a label, DOT_WHITE and ADD pick their
     * icons, and any other value, including DOT_BLUE, shows the blue dot icon.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0x0000;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 0x0001;

    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 0x0002;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 0x0003;

    public static final String MAIL = "mail";

    public static final String MESSAGE = "message";

    public static final String COPY = "copy";

    private String TAG = WebBusinessActivity.class.getSimpleName();

    private WebView webView;

    /**
     * Initial page URL from the intent. It is used for the first load and for reloads, to match
     * main-frame errors, and for the "qq.com" checks in initView and onStop.
     */
    private String webUrl;

    private TextView toolbarTitle;

    private String title;

    private ImageView toolbarBack;

    private View onErrorFrame;

    private ProgressBar progressBar;

    /**
     * Name of the page's JavaScript function run by the toolbar action button; null hides the
     * action. Share paths also compare it with "nativeHandleMeetingManage" to choose a
     * mini-program share.
     */
    private String jsAction;

    private View webAction;

    /**
     * JavaScript function run with no arguments when the toolbar share button is tapped; setShare
     * sets it and clearShare clears it.
     */
    private String shareCallback;

    private TextView toolbarShare;

    /**
     * Page-supplied back handler; when it is set and is not the string "undefined", both the
     * toolbar back button and the system back key run it instead of closing.
     */
    private String jsGoBack;

    private CloudMeetingRoom cmr;

    private boolean displayEnterpriseResource;

    /**
     * AIDL service proxy; it stays null until onViewAndServiceReady, so getRecentCallRecord must
     * not run before then.
     */
    private IServiceAIDL mProxy;

    /**
     * Profile object that getUserProfile serializes for the page; initView sets only the pay URL,
     * and the rest is filled once the service is ready.
     */
    private UserInfoOFWebPage me = new UserInfoOFWebPage();

    /**
     * shareTypeString and shareUriString are written by the share dialog callback just before
     * sendShareEvent reads them.
     */
    private String shareUriString;

    private String shareDescriptString;

    private String shareTitleString;

    private String shareThumbnailString;

    private String shareTypeString;

    /**
     * Scratch fields for shareWx, rewritten on each call; paramsBean, shareDesBean, shareCode and
     * mergeId are reset each time, the content fields only when the JSON has a content object.
     */
    private String from;

    private String shareType;

    private String params;

    private String shareUrl;

    private String shareDesc;

    private String shareTitle;

    private String shareImage;

    private ShareBean.ParamsBean paramsBean;

    private ShareBean.ShareDes shareDesBean;

    private String mergeId;

    private String shareCode;

    /**
     * True once the main URL failed during the current load; onPageStarted resets it,
     * onReceivedError sets it, and onPageFinished reads it to decide whether to hide the error
     * frame.
     */
    private boolean webPageLoadFailed = false;

    /**
     * Cached recent calls in the order sent to the page; getRecentCallRecord refills it and
     * getRecentCall returns it as JSON.
     */
    private ArrayList<WebRecentCallModel> recentCallJson = new ArrayList<>();

    /**
     * Event names the page subscribed to through setMessageCallback; updateRecentCall pushes
     * updates only when "recentCallUpdate" is here. Entries are only added, never removed.
     */
    private Set<String> h5Callbacks = new HashSet<>();

    private DatabaseAccessor mDBA;

    private TextView toolbarActionText;

    private ImageView toolbarActionImage;

    private UrlBean urlBean;

    private LoginResponse loginResponse;

    /**
     * userId and userName go into the mini-program shares; they are filled when the service is
     * ready, or on demand in shareWx if the name is still empty.
     */
    private long userId;

    private String userName;

    /**
     * JavaScript function that receives the picker result; it is set before either picker starts
     * and is kept after use.
     */
    private String selectContactCallback;

    /**
     * Headers sent only with the initial load and with reloads; navigations that
     * shouldOverrideUrlLoading reloads itself go out without them.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs first, ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mDBA = new DatabaseAccessor();
        setContentView(R.layout.activity_web_business);
        // Headers must exist before initView, because initView ends by loading the URL with them.
        setAdditionalHttpHeaders();
        initView();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL proxy) {
        super.onViewAndServiceReady(proxy);
        mProxy = proxy;
        try {
            // The stored login info is serialized once here and passed into the profile the page
            // later reads.
            String profile = JsonUtils.toJson(AppPreferences.getInstance().getLoginInfo());
            cmr = mProxy.getCloudMeetingRoom();
            // Without a cloud meeting room the profile gets a null meeting number and no room id
            // or name.
            if (cmr != null) {
                me.copyFromLoginResponse(mProxy.getLoginResponseCurrent(), cmr.getMeetingNumber(), VersionUtil.getVersionName(this), profile);
                me.setCmrId(cmr.getId());
                me.setCmrName(cmr.getDisplayName());
            } else {
                me.copyFromLoginResponse(mProxy.getLoginResponseCurrent(), null, VersionUtil.getVersionName(this), profile);
            }
            displayEnterpriseResource = ReminderPreferences.getInstance().isDisplayEnterpriseResource(NetManager.getCurrentUserId());
            me.setDisplayEnterpriseResource(displayEnterpriseResource);
            // Fills the recent-call cache now, so getRecentCall returns data even if the page
            // never subscribes to updates.
            getRecentCallRecord();
            // Any RemoteException in this block skips all later steps, so the user fields and the
            // display-resource flag can stay unset.
            loginResponse = mProxy.getLoginResponseCurrent();
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile().getId();
                userName =  loginResponse.getUserProfile().getDisplayName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Resumes the WebView's paused work, such as timers and animations, together with the
        // activity; onPause does the reverse.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        L.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
        // Pages whose URL contains "qq.com" also skip the custom WebViewClient in initView, and
        // the activity closes as soon as it is no longer visible.
        if (webUrl.contains("qq.com")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down; nothing may call it afterwards.
        webView.destroy();
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {
        L.i(TAG, "onMessage msg.what=" + msg.what);
        // Only the call-record change is handled; every other message is logged and ignored.
        switch (msg.what) {
            // recent call list changed
            case Msg.Business.BS_CALL_RECORD_CHANGED:
                updateRecentCall();
                break;
        }
    }

    /**
     * Rebuilds recentCallJson from the service's call records, reversing the service's order. If
     * the remote call throws, the list is left as it was, because clear runs only after the
     * records arrive.
     */
    public void getRecentCallRecord() {
        try {
            List<CallRecord> records = mProxy.listCallRecords();
            // Clearing before the refill keeps repeated calls from adding duplicates.
            recentCallJson.clear();
            if (records != null) {
                // Reverses the returned list in place, so the cache holds the records in the
                // opposite order to listCallRecords.
                Collections.reverse(records);
                for (CallRecord r : records) {
                    WebRecentCallModel recent = new WebRecentCallModel();
                    recent.copyFromCallRecord(r);
                    recentCallJson.add(recent);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private String getRecentCallJson() {
        return JsonUtils.toJson(recentCallJson);
    }

    /**
     * Pushes recent calls to the page only if it subscribed to "recentCallUpdate"; the cache is
     * refreshed just before it is sent, so the page gets the current list.
     */
    public void updateRecentCall() {
        L.i(TAG, "updateRecentCall called");
        if (h5Callbacks != null && h5Callbacks.contains("recentCallUpdate")) {
            getRecentCallRecord();
            callJsCallback("recentCallUpdate", recentCallJson);
        } else {
            L.i(TAG, "do nothing because no recentCallUpdate callback");
        }

    }

    /**
     * Builds the "n-ua" header as a key=value list joined with "&", covering platform, version
     * code, screen size such as 1080*1920, maker, model, OS, API level and the last known
     * longitude and latitude, and sets Accept-Language from the locale. The values are taken once,
     * when the activity is created.
     */
    private void setAdditionalHttpHeaders() {
        DeviceInfoUtils.DeviceInfo info = DeviceInfoUtils.getDeviceInfo();
        StringBuilder builder = new StringBuilder();
        builder.append("PL=").append("ANDROID").append("&AV=").append(VersionUtil.getVersionCode(this))
                .append("&DR=").append(6528).append("&RL=").append(info.getScreenWidth())
                .append("*").append(info.getScreenHeight()).append("&MF=").append(info.getManufacturer())
                .append("&MO=").append(info.getModel()).append("&OS=")
                .append(info.getOsVersion()).append("&API=").append(info.getApiLevel())
                .append("&LCLO=").append(BaiduLocationManager.instance().getBdLocation().getLongitude())
                .append("&LCLA=").append(BaiduLocationManager.instance().getBdLocation().getLatitude());
        additionalHttpHeaders.put("n-ua", builder.toString());
        // Converts the locale's underscore form to a hyphen form, for example "en_US" becomes
        // "en-US".
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    /**
     * Opens the enterprise contact picker with no preselection; the result reaches the callback
     * through onActivityResult.
     */
    private void selectContact(String callback) {
        selectContactCallback = callback;
        L.i(TAG, "open contact");
        Intent intent = new Intent(this, SelectEnterpriseContactActivity.class);
        startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Opens the terminal contact picker; the optional JSON is parsed into DataModel so that its
     * users and mail addresses are preselected. Any parse error or missing list is caught, and the
     * picker then opens without preselection.
     */
    public void selectTerminalContact(String json, String callback, String title) {
        selectContactCallback = callback;
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("title", title);
        if (LocaleUtil.isNotEmpty(json)) {
            try {
                DataModel data = JsonUtils.fromJson(json, DataModel.class);
                if (data != null) {
                    ArrayList<SelectContactModel> info = data.getUser();
                    ArrayList<AddMoreDataModel> dataAdd = new ArrayList<>();
                    ArrayList<String> emails = new ArrayList<>();
                    // Converts each page contact back to AddMoreDataModel; see
                    // convert2AddMoreDataModel for how the id becomes a device id and a dial
                    // number.
                    for (SelectContactModel contact : info) {
                        dataAdd.add(contact.convert2AddMoreDataModel());
                    }
                    ArrayList<SelectEmailModel> selectEmails = data.getMail();
                    for (SelectEmailModel email : selectEmails) {
                        emails.add(email.getEmail());
                    }
                    // Both extras are added only after both loops succeed, so a failure part way
                    // leaves the intent without either.
                    intent.putParcelableArrayListExtra("selected_contact_result", dataAdd);
                    intent.putStringArrayListExtra("select_mail_contact", emails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Reloads the original URL with the same headers; it is used by the error page's retry button.
     */
    private void reloadWebPage() {
        L.i(TAG, "reloadWebPage page");
        webView.loadUrl(webUrl, additionalHttpHeaders);
    }

    private void initView() {
        webUrl = getIntent().getStringExtra(WEB_BUSINESS_URL);
        title = getIntent().getStringExtra(WEB_BUSINESS_TITLE);
        toolbarTitle = findViewById(R.id.web_title);
        // With no title extra, the title view keeps its layout visibility until the page sets a
        // title.
        if (title != null) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }
        toolbarActionImage = findViewById(R.id.web_action_image);
        toolbarActionText = findViewById(R.id.web_action_text);
        toolbarShare = findViewById(R.id.web_share);
        toolbarBack = findViewById(R.id.web_cancel);
        urlBean = AppPreferences2.getInstance().getUrlBean();
        // Only the pay URL is copied into the profile here; the other profile fields wait for the
        // service.
        if (urlBean != null) {
            me.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        String[] shareTypes = new String[]{WECHAT, MOMENTS, WEIBO};
        // The share button runs the page's share callback with no arguments.
        toolbarShare.setOnClickListener(v -> WebBusinessActivity.this.executeJsCallback(shareCallback, null));
        onErrorFrame = findViewById(R.id.load_error_page);
        View reloadView = findViewById(R.id.reload_web_page);
        reloadView.setOnClickListener(v -> WebBusinessActivity.this.reloadWebPage());
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        // Same rule as onBackPressed: a page-set back handler takes precedence, and only without
        // one does the activity close.
        toolbarBack.setOnClickListener(v -> {
            L.i(TAG, "on toolbar back pressed:" + jsGoBack);
            if (LocaleUtil.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                WebBusinessActivity.this.executeJsCallback(jsGoBack, null);
            } else {
                finish();
            }
        });
        webAction = findViewById(R.id.web_action_container);
        // Taps are ignored while no action callback is set, for example after clearAction.
        webAction.setOnClickListener(v -> {
            if (jsAction == null) {
                return;
            }
            L.i(TAG, "call webaction: " + jsAction);
            WebBusinessActivity.this.executeJsCallback(jsAction, null);
        });
        webView = findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears at any lower progress if it was hidden, so
                // each new load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // URLs containing "qq.com" keep the default WebViewClient and so get none of the scheme
        // handling, error frame or title logic below.
        if (!webUrl.contains("qq.com")) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Call scheme: parameters are read with parseValueByKey, which returns "" when
                    // a key is missing, so the isEmpty checks below choose which call to place.
                    if (url != null && url.toLowerCase().startsWith("valvirex-call://")) {
                        String deviceId = parseValueByKey(url, "deviceId=");
                        String nemoNumber = parseValueByKey(url, "nemoNumber=");
                        String conferenceNumber = parseValueByKey(url, "conferenceNumber=");
                        String password = parseValueByKey(url, "password=");
                        String livingNo = parseValueByKey(url, "livingNo=");
                        String liveId = parseValueByKey(url, "liveId=");
                        String action = parseValueByKey(url, "action=");

                        try {
                            // If the service says the network is down, an alert is shown and the
                            // navigation is consumed. A RemoteException is only logged, and the
                            // call still goes ahead.
                            if (!getAIDLService().isNetworkAvailable()) {
                                AlertUtil.alertNoNetwork();
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Priority order is nemoNumber, then deviceId, then conferenceNumber, then
                        // livingNo; only the first non-empty one is dialled, and if all are empty
                        // no call is made.
                        if (!nemoNumber.isEmpty()) {
                            new MakeCallManager(WebBusinessActivity.this).callWithPassword(nemoNumber,
                                                                                          password);
                        } else if (!deviceId.isEmpty()) {
                            new MakeCallManager(WebBusinessActivity.this).call(deviceId);
                        } else if (!conferenceNumber.isEmpty()) {
                            new MakeCallManager(WebBusinessActivity.this).callWithPassword(conferenceNumber, password);
                        } else if (!livingNo.isEmpty()) {
                            // A live number with action "start" (any case) passes liveId; any
                            // other action passes an empty live id.
                            if (action.equalsIgnoreCase("start")) {
                                new MakeCallManager(WebBusinessActivity.this).call(livingNo, password, liveId);
                            } else {
                                new MakeCallManager(WebBusinessActivity.this).call(livingNo, password, "");
                            }
                        }

                    } else if (url != null && url.toLowerCase().startsWith("valvirex-share://")) {
                        final String shareTitle = getParameterValueFromURL(url, "shareTitle");
                        final String shareDesc = getParameterValueFromURL(url, "shareDescription");
                        final String shareUrl = getParameterValueFromURL(url, "shareUrl");
                        final String shareThumbnail = getParameterValueFromURL(url, "shareThumbnail");
                        L.i(TAG, "share url: " + shareUrl);
                        L.i(TAG, "share thumbnail: " + shareThumbnail);
                        L.i(TAG, "share description: " + shareDesc);
                        L.i(TAG, "share title: " + shareTitle);

                        try {
                            // Downloading to a ".tmp" name and renaming on success keeps a partial
                            // download from replacing the thumbnail file that share calls read.
                            final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";

                            // An empty or malformed thumbnail URL throws here; the catch below
                            // logs it, and no dialog appears.
                            URL imageURL = new URL(shareThumbnail);
                            FileDownloadManager.getInstance().download(imageURL.toString(), tmpLocalFile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RequestObserver<Response>(imageURL.toString()) {
                                @Override
                                public void onException(Throwable e) {
                                    deleteThumbnailFile(tmpLocalFile);
                                    L.i(TAG, "on exception, exception is " + e.toString());
                                    e.printStackTrace();
                                }

                                @Override
                                public void onHttpError(HttpException httpException, String msg, boolean isJSON) {
                                    super.onHttpError(httpException, msg, isJSON);
                                    deleteThumbnailFile(tmpLocalFile);
                                    L.i(TAG, "on exception, exception is " + httpException.toString());
                                    httpException.printStackTrace();
                                }

                                @Override
                                public void onNext(Response response, boolean isJSON) {
                                    // A response that is not successful leaves the temp file in
                                    // place and shows no dialog; only a thrown error or an HTTP
                                    // error deletes it.
                                    if (response.isSuccessful()) {
                                        L.i(TAG, "succeed to download inpage share picture " + shareThumbnail);
                                        renameThumbnailFile(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                        onSelectShareWebview(shareTitle, shareDesc, shareUrl, shareThumbnail, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                    } else {
                                        L.i(TAG, "failed to download share inpage picture " + shareThumbnail);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns at once; the dialog appears later, on the main thread, when the
                        // download completes.
                        return true;
                    } else if (url != null && NetManager.getHost().equalsIgnoreCase(Uri.parse(url).getHost())
                            && Uri.parse(url).getPath().matches("/(pre/)?vote.*")) {
                        url = new StringBuffer().append(url)
                                .append("&h=" + NetManager.getHashValue())
                                .append("&uid=" + mDBA.getLoginUser().getId())
                                .append("&sk=" + ApiManager.getSecretKey())
                                .append("&deviceId=" + mDBA.getLoginDevice().getId())
                                .append("&deviceType=" + DeviceType.SOFT.getValue())
                                .append("&randomUUID=" + UUID.randomUUID().toString()).toString();
                        toolbarTitle.setVisibility(View.VISIBLE);
                        // The title is chosen by substring: a URL containing "answer" gets the
                        // answer title, otherwise one containing "sign" gets the sign title, and
                        // any other URL keeps the current text.
                        if (url.contains("answer")) {
                            toolbarTitle.setText(getString(R.string.answer));
                        } else if (url.contains("sign")) {
                            toolbarTitle.setText(getString(R.string.action_sign));
                        }
                    } else if (url.contains("videoconf.example") && url.contains(".apk")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.valvirex.dragoon"));
                        startActivity(intent);
                    }

                    if (!StringUtils.isEmpty(url)) {
                        // Decoding comes before the checks, so an encoded title in a config URL
                        // shows decoded.
                        url = URLDecoder.decode(url);
                        // Any URL containing "http" is loaded in this same view;
                        // keepBridgeToOwnPages is called with the view and URL first.
                        if (url.contains("http")) {
                            H5PageManager.getInstance().keepBridgeToOwnPages(view, url);
                            view.loadUrl(url);
                        } else if (url.contains("valvirex-set://config?title=")) {
                            String[] queries = url.split("&");
                            String pageTitle = "";
                            for (String query : queries) {
                                if (query.contains("valvirex-set://config?title=")) {
                                    pageTitle = query.replace("valvirex-set://config?title=", "");
                                    break;
                                }
                            }
                            toolbarTitle.setText(pageTitle);
                            return true;
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    L.i(TAG, "on load finished");

                    // The error frame stays visible if the main URL failed in this load, so the
                    // page's finish event does not hide the error.
                    if (!webPageLoadFailed) {
                        onErrorFrame.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    L.i(TAG, "on receive error, error code : " + errorCode + ", description: " + description + " failing url: " + failingUrl);
                    // Only a failure of the initial URL itself shows the error frame; failures of
                    // subresources and of other URLs are only logged.
                    if (failingUrl.equals(webUrl)) {
                        onErrorFrame.setVisibility(View.VISIBLE);
                        webPageLoadFailed = true;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each new page start clears the failure flag, so a successful reload hides
                    // the error frame when it finishes.
                    webPageLoadFailed = false;
                    L.i(TAG, "on load started");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // request.getUrl exists only from Lollipop on, so older devices skip this log
                    // entirely.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        L.i(TAG, "receive http error, request: " + request.getUrl());
                        L.e(TAG,
                            "response: " + errorResponse.getStatusCode()
                                    + " reason: "
                                    + errorResponse.getReasonPhrase());
                    }

                }

            });
        }


        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the bridge, the callbacks and messageHandler to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        // App cache limit of 8 * 1024 * 1024 = 8388608 bytes, kept in the app's cache directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // The marker is appended with no separator, directly after the default user-agent string.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "JALROVIK");

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // The bridge object is exposed as the global "jalrovik" only when the initial URL is one
        // of the app's own pages; other pages get no bridge methods.
        if (H5PageManager.getInstance().isOwnPage(webUrl)) {
            webView.addJavascriptInterface(new JavaScriptInterface(this), "jalrovik");
        }

        webView.loadUrl(webUrl, additionalHttpHeaders);

    }

    /**
     * Methods the page calls through the "jalrovik" global. The WebView calls them on a background
     * bridge thread, not the main thread, so any view update is moved to the main thread with an
     * Observable.
     */
    private class JavaScriptInterface {

        private FragmentActivity mActivity;

        JavaScriptInterface(FragmentActivity activity) {

            mActivity = activity;

        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute, boolean isVideoMute) {
            makeCallWithCheckPermission(number,
                    isAudioMute,
                    isVideoMute,
                    false);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute, boolean isVideoMute, boolean noPassword) {
            makeCallWithCheckPermission(number,
                    isAudioMute,
                    isVideoMute, noPassword);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute) {
            makeCallWithCheckPermission(
                    number,
                    isAudioMute,
                    false,
                    false);
        }

        @JavascriptInterface
        public void setTitle(String newTitle) {
            L.i(TAG, "set title, title " + newTitle);
            // The title is emitted on an io thread and applied on the main thread; it is also
            // saved in the title field.
            Observable.just(newTitle).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(title1 -> {
                title = title1;
                toolbarTitle.setText(title1);
                toolbarTitle.setVisibility(View.VISIBLE);
            });
        }

        @JavascriptInterface
        public void setCloseCallback(String function) {
            L.i(TAG, "set close call back, function is " + function);
            // Stores the back handler that onBackPressed and the toolbar back button run; passing
            // "undefined" or an empty value restores normal closing.
            jsGoBack = function;
        }

        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
            finish();
        }

        /**
         * set action
         *
         * @param text            text
         * @param highlight       highlight
         * @param callback        callback
         * @param actionType      {@link WebBusinessActivity#WEB_ACTION_TYPE_IMAGE_DOT_BLUE} & {@link WebBusinessActivity#WEB_ACTION_TYPE_IMAGE_DOT_WHITE} & {@link WebBusinessActivity#WEB_ACTION_TYPE_TEXT}
         */
        @JavascriptInterface
        public void setAction(String text, boolean highlight, String callback, int actionType) {
            // The callback is stored at once on the bridge thread, while the view changes wait for
            // the main thread. A tap in between therefore runs the new callback with the old look.
            L.i(TAG, "set action called, " + text + " " + highlight + " " + callback + " type=" + actionType);
            jsAction = callback;

            Observable.just(text).observeOn(AndroidSchedulers.mainThread()).subscribe(text1 -> {
                webAction.setVisibility(View.VISIBLE);
                if (actionType == WEB_ACTION_TYPE_TEXT) {
                    toolbarActionImage.setVisibility(View.GONE);
                    toolbarActionText.setVisibility(View.VISIBLE);
                    toolbarActionText.setText(text1);
                    // For text actions, highlight gives blue text and otherwise the text is white.
                    if (highlight) {
                        toolbarActionText.setTextColor(WebBusinessActivity.this.getResources().getColor(R.color.jalrovik_main_blue));
                    } else {
                        toolbarActionText.setTextColor(WebBusinessActivity.this.getResources().getColor(R.color.valvirex_white));
                    }
                } else {
                    toolbarActionText.setVisibility(View.GONE);
                    toolbarActionImage.setVisibility(View.VISIBLE);
                    if (actionType == WEB_ACTION_TYPE_IMAGE_DOT_WHITE) {
                        toolbarActionImage.setImageResource(R.drawable.web_page_action_more_white);
                    } else if (actionType == WEB_ACTION_TYPE_IMAGE_ADD) {
                        toolbarActionImage.setImageResource(R.drawable.action_item_add);
                    } else {
                        toolbarActionImage.setImageResource(R.drawable.web_page_action_more_blue);
                    }
                }
            });
        }

        @JavascriptInterface
        public void clearAction() {
            L.i(TAG, "clear action");
            // The "s" item only serves to move onto the main thread; the callback is cleared
            // there, so later taps on the action are ignored.
            Observable.just("s").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                jsAction = null;
                webAction.setVisibility(View.GONE);
                toolbarActionImage.setVisibility(View.GONE);
                toolbarActionText.setVisibility(View.GONE);
            });
        }

        @JavascriptInterface
        public void setShare(String[] shareDesc, String callback) {
            L.i(TAG, " shareDesc=" + shareDesc.length + " ,callback=" + callback);
            shareCallback = callback;
            Observable.just(callback).observeOn(AndroidSchedulers.mainThread()).subscribe(callback1 -> {
                toolbarShare.setVisibility(View.VISIBLE);
            });
        }

        @JavascriptInterface
        public void setShare(String json) {
            L.i(TAG, "custom app, ban share option");
        }

        @JavascriptInterface
        public void share(String url, String title, String thumbnailURL, String desc, int destination) {
            L.i(TAG, "share called, url=" + url + ", title=" + title + ", image=" + thumbnailURL + ", desc=" + desc + ", destination" + destination);

        }

        @JavascriptInterface
        public void shareToSMS(String msg) {
            L.i(TAG, "share to sms, content: " + msg);
            // Empty recipient, so only the message body is filled in.
            ShareUtils.sendSms(WebBusinessActivity.this, "", msg);
        }

        @JavascriptInterface
        public void shareToDingding(String displayName, String topic, String message, String thumbnailURL) {
            L.i(TAG, "shareToDingding, url: " + displayName + ", titlej:" + topic + ", desc:" + message + ", " + thumbnailURL);
            ShareContent content = JsonUtils.fromJson(message, ShareContent.class);
            if (content != null) {
                ShareUtils.shareToDingding(displayName,
                                           topic,
                                           getString(R.string.cmr_share_time,
                                                     content.getStartTime()) + "\n" + getString(R.string.theme) + ":" + getString(R.string.themevalue, content.getTopic()),
                                           thumbnailURL);

            }

        }

        @JavascriptInterface
        public void shareToEnterpriseWeixin(String displayName, String topic, String message, String thumbnailURL) {

            L.i(TAG, "shareToEnterpriseWeixin, url: " + displayName + ", titlej:" + topic + ", desc:" + message + ", " + thumbnailURL);
            ShareContent content = JsonUtils.fromJson(message, ShareContent.class);
            L.i(TAG, "shareToEnterpriseWeixin, shareContent: " + content);
            if (content != null) {
                String shareText = getString(R.string.cmr_share_time,
                                             content.getStartTime()) + "\n" + getString(R.string.theme)
                        + ":" + getString(R.string.themevalue,
                                          content.getTopic());
                ShareUtils.shareTextToWeixinWork(WebBusinessActivity.this, shareText, displayName);
            }
        }

        @JavascriptInterface
        public void shareToClipboard(String content, String successMessage) {
            L.i(TAG, "share to clipboard, content: " + content);
            // Copies on the bridge thread, then shows successMessage as a toast on the main
            // thread.
            ShareUtils.copyText(WebBusinessActivity.this, content);
            Observable.just(content).observeOn(AndroidSchedulers.mainThread()).subscribe(msg -> {
                ToastUtils.show(WebBusinessActivity.this, successMessage);
            });
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToWeChat(String json) {
            shareWx(json, false);

        }

        @JavascriptInterface
        public void shareToEmail(String subject, String content) {
            L.i(TAG, "share to email, title: " + subject + ", content: " + content);
            // Empty recipient; the subject and body come from the page.
            ShareUtils.sendEmail(WebBusinessActivity.this, "", subject, content);
        }

        @JavascriptInterface
        public void shareToMoments(String url, String title, String desc, String image) {
            if (LocaleUtil.isEmpty(image)) {
                L.i(TAG, "no image ,use default");
                if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    // The share code is taken from the URL's file name through
                    // ShareUtils.getFileName.
                    String shareCode = ShareUtils.getFileName(url);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent content = JsonUtils.fromJson(desc, ShareContent.class);
                    if (content != null) {
                        ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, getString(R.string.click_join_meeting), desc, R.drawable.min_app_bg, content.getTopic(), content.getStartTime(), content.getConferenceNumber(), shareCode, userName, userId);
                    }
                } else {
                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, desc);
                }
                return;
            }
            try {
                final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";

                ImageLoader.getInstance().load(image, new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        L.i(TAG, "load image file failure:" + e.getMessage());
                        deleteThumbnailFile(tmpLocalFile);
                        if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                            String shareCode = ShareUtils.getFileName(url);
                            L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                            ShareContent content = JsonUtils.fromJson(desc, ShareContent.class);
                            if (content != null) {
                                ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, getString(R.string.click_join_meeting), desc, R.drawable.min_app_bg, content.getTopic(), content.getStartTime(), content.getConferenceNumber(), shareCode, userName, userId);
                            }
                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, desc);
                        }
                        // Returning false lets Glide go on with its normal failure handling after
                        // the fallback share.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        L.i(TAG, "load image file success !!!");
                        // Writes to the temp file first, then renames it, so the shared thumbnail
                        // file is only replaced by a complete image.
                        BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                        renameThumbnailFile(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                        if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                            String shareCode = ShareUtils.getFileName(url);
                            L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                            ShareContent content = JsonUtils.fromJson(desc, ShareContent.class);
                            if (content != null) {
                                ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, getString(R.string.click_join_meeting), desc, R.drawable.min_app_bg, content.getTopic(), content.getStartTime(), content.getConferenceNumber(), shareCode, userName, userId);
                            }
                        } else {
                            ShareUtils.shareWebpageToWeixinWithThumb(WebBusinessActivity.this, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, true, url, title, desc);
                        }

                        return false;
                    }
                });
            } catch (Exception e) {
                L.e(TAG, "catch exception, share to wechat by default image");
                if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    String shareCode = ShareUtils.getFileName(url);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent content = JsonUtils.fromJson(desc, ShareContent.class);
                    if (content != null) {
                        ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, title, desc, R.drawable.min_app_bg, content.getTopic(), content.getStartTime(), content.getConferenceNumber(), shareCode, userName, userId);
                    }
                } else {
                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, desc);
                }
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void shareToWeibo(String url, String title, String desc, String image) {
            if (LocaleUtil.isEmpty(image)) {
                L.i(TAG, "no image ,use default");
                ShareUtils.shareToWeibo(WebBusinessActivity.this, title, desc, url, null, null);
                return;
            }
            try {
                final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";

                ImageLoader.getInstance().load(image, new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        L.i(TAG, "load image file failure:" + e.getMessage());
                        deleteThumbnailFile(tmpLocalFile);
                        ShareUtils.shareToWeibo(WebBusinessActivity.this, title, desc, url, null, null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        L.i(TAG, "load image file success !!!");
                        BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                        renameThumbnailFile(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                        ShareUtils.shareToWeibo(WebBusinessActivity.this, title, desc, url, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "catch exception, share to wei bo by default image");
                ShareUtils.shareToWeibo(WebBusinessActivity.this, title, desc, url, null, null);
            }

        }

        @JavascriptInterface
        public void redirect(String url, String title, boolean isAbsolute) {
            L.i(TAG, "redirect url is " + url);
            L.i(TAG, "redirect h5 page, url=" + url + ", title=" + title + ", is absolute: " + isAbsolute);
            // A relative URL gets the H5 page header prefix; for example "list" becomes header +
            // "list".
            if (!isAbsolute) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            L.i(TAG, "redirect url:" + url);
            // URLs containing "live/v" open in WebPageActivity with hardware acceleration and no
            // extra parameters; all others open a new instance of this activity. This page stays
            // open underneath either way.
            if (url.contains("live/v")) {
                Intent webIntent = new Intent(mActivity, WebPageActivity.class);
                webIntent.putExtra("webpageactivity.key.url", url);
                webIntent.putExtra("enable_hardware_accelerated", true);
                webIntent.putExtra("append_additional", false);
                startActivity(webIntent);
            } else {
                Intent intent = new Intent(mActivity, WebBusinessActivity.class);
                intent.putExtra(WEB_BUSINESS_URL, url);
                intent.putExtra(WEB_BUSINESS_TITLE, title);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public String getUserProfile() {
            // The profile is complete only after onViewAndServiceReady; before that, only the pay
            // URL set in initView is present.
            L.i(TAG, "get user profile called, profile: " + JsonUtils.toJson(me));
            return JsonUtils.toJson(me);
        }

        @JavascriptInterface
        public void webLog(String level, String message) {
            L.i(TAG, "web log called, message=" + message);
            // The page's level string is passed as the log tag, and the message is always logged
            // at info level.
            L.i(level, message);
        }

        @JavascriptInterface
        public String getRecentCall() {
            L.i(TAG, "js getRecentCall called");
            // Returns the cached list without asking the service again; the cache changes only in
            // onViewAndServiceReady and updateRecentCall.
            String json = getRecentCallJson();
            L.i(TAG, "js getRecentCall end, json= " + json);
            return json;
        }

        @JavascriptInterface
        public void setMessageCallback(String[] callbacks) {
            StringBuffer sb = new StringBuffer();
            sb.append("js setMessageCallback called, callbacks=");
            for (int i = 0; i < callbacks.length; i++) {
                String callback = callbacks[i];
                sb.append(callback + ",");
                // Names go into a set, so registering the same name twice has no further effect.
                h5Callbacks.add(callback);
            }
            L.i(TAG, sb.toString());
        }

        @JavascriptInterface
        public void forward(String url, String title, boolean isAbsolute) {
            L.i(TAG, "forward url is " + url + "isAbsolute: " + isAbsolute);
            // Same URL rule as redirect, but always opens this activity and finishes the current
            // one, so the new page takes its place in the back stack.
            String newUrl = url;
            if (!isAbsolute) {
                newUrl = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            Intent intent = new Intent(mActivity, WebBusinessActivity.class);
            intent.putExtra(WEB_BUSINESS_URL, newUrl);
            intent.putExtra(WEB_BUSINESS_TITLE, title);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void selectContact(String callback) {
            L.i(TAG, "select contact, callback=" + callback);
            // Opens the enterprise picker; the result comes back through onActivityResult to
            // callback.
            WebBusinessActivity.this.selectContact(callback);
        }

        @JavascriptInterface
        public void openTerminalSelect(String json, String callback, String title) {
            L.i(TAG, "select contact, json data: " + json + " , callback: " + callback + " title: " + title);
            // Opens the terminal picker, preselected from json; see selectTerminalContact.
            selectTerminalContact(json, callback, title);
        }

        @JavascriptInterface
        public void clearShare() {
            L.i(TAG, "clear share");
            // Clears the callback and hides the button together on the main thread.
            Observable.just("s").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                shareCallback = null;
                toolbarShare.setVisibility(View.GONE);
            });
        }

        @JavascriptInterface
        public void valvirexCall(String url) {
            L.i(TAG, "valvirex call, url: " + url);
            String deviceId = parseValueByKey(url, "deviceId=");
            String nemoNumber = parseValueByKey(url, "nemoNumber=");
            String conferenceNumber = parseValueByKey(url, "conferenceNumber=");
            String password = parseValueByKey(url, "password=");
            String livingNo = parseValueByKey(url, "livingNo=");
            String liveId = parseValueByKey(url, "liveId=");
            String action = parseValueByKey(url, "action=");

            try {
                // With no network, the alert is shown and no call is made; a RemoteException is
                // logged and the call still goes ahead.
                if (!getAIDLService().isNetworkAvailable()) {
                    AlertUtil.alertNoNetwork();
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (!nemoNumber.isEmpty()) {
                new MakeCallManager(WebBusinessActivity.this).callWithPassword(nemoNumber,
                                                                               password);
            } else if (!deviceId.isEmpty()) {
                new MakeCallManager(WebBusinessActivity.this).call(deviceId);
            } else if (!conferenceNumber.isEmpty()) {
                new MakeCallManager(WebBusinessActivity.this).callWithPassword(conferenceNumber,
                                                                               password);
            } else if (!livingNo.isEmpty()) {
                if (action.equalsIgnoreCase("start")) {
                    new MakeCallManager(WebBusinessActivity.this).call(livingNo, password, liveId);
                } else {
                    new MakeCallManager(WebBusinessActivity.this).call(livingNo, password, "");
                }
            }
        }
    }

    /**
     * Runs callback in the page by loading a "Javascript:" URL; this touches the WebView, so it
     * must run on the main thread. For callback "onPick" and param it's, the result is
     * Javascript:onPick('it\'s'), and a null param calls onPick().
     */
    private void executeJsCallback(String callback, String param) {

        if (param != null) {
            // escape so the parameter stays a single-quoted JS string literal
            webView.loadUrl("Javascript:" + callback + "('" + param.replace("\\", "\\\\").replace("'", "\\'") + "')");
        } else {
            webView.loadUrl("Javascript:" + callback + "()");
        }
    }

    /**
     * Sends an event as a JSON object with "name" and "data" to the page's messageHandler; for
     * example, an event "recentCallUpdate" becomes
     * messageHandler('{"name":"recentCallUpdate","data":[...]}'). It does nothing if the WebView
     * is not created yet.
     */
    private void callJsCallback(String event, Object param) {
        L.i(TAG, "executeJsCallback=" + event + ", param=" + param);
        if (webView == null) {
            L.e(TAG, "receive event but web view is null ?");
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("name", event);
        message.put("data", param);
        String jsMessage = JsonUtils.toJson(message);
        L.i(TAG, "ready to exceute callJsCallback , message=" + jsMessage);
        // Backslashes are escaped before single quotes, so the backslashes added for quotes are
        // not doubled again.
        webView.loadUrl("Javascript:" + "messageHandler('" + jsMessage.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    /**
     * Moves the finished temp file onto the shared thumbnail name; if the temp file is missing,
     * the destination is left as it is.
     */
    private void renameThumbnailFile(String fromFile, String toFile) {
        File f = new File(fromFile);

        if (f.exists()) {
            File newf = new File(toFile);
            f.renameTo(newf);
        }
    }

    private void deleteThumbnailFile(String localFile) {
        File f = new File(localFile);
        if (f.exists()) {
            f.delete();
        }
    }

    private String getParameterValueFromURL(String url, String name) {
        String value = "";
        int qindex = url.indexOf("?");
        if (!url.contains("?")) {
            return value;
        }
        url = url.substring(qindex + 1);
        String[] params = url.split("&");
        if (params == null) {
            return value;
        } else {
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains(name)) {
                    // The cut assumes the part begins with name followed by "="; the offset is
                    // name.length() + 1.
                    value = params[i].substring(name.length() + "=".length());
                    value = LocaleUtil.valueOrDefault(value, "");
                    break;
                }
            }
        }
        return value;

    }

    /**
     * Shows the share target dialog. The choice decides between Weibo with the thumbnail, a
     * meeting mini-program on the meeting-manage page, or a Weixin webpage with the saved
     * thumbnail (to moments only for WEIXIN_CIRCLE). The type and URL are then reported to the
     * service.
     */
    private void onSelectShareWebview(String shareTitle, String shareDesc, String shareUrl, String shareThumbnail, String thumbnailFile) {
        ShareWebViewSelectDialog.newInstance(getSupportFragmentManager(), new ShareWebViewSelectDialog.InputCallback() {
            @Override
            public void onCallback(ShareWebViewSelectDialog.ShareType shareType) {
                boolean isWeixinCircle = (shareType == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE);
                //微博
                if (shareType == ShareWebViewSelectDialog.ShareType.SINA_WEIBO) {
                    ShareUtils.shareToWeibo(WebBusinessActivity.this, shareTitle, shareDesc, shareUrl, shareThumbnail, thumbnailFile);
                } else if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    String shareCode = ShareUtils.getFileName(shareUrl);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent content = JsonUtils.fromJson(shareDesc, ShareContent.class);
                    if (content != null) {
                        ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, getString(R.string.click_join_meeting), shareDesc, R.drawable.min_app_bg, content.getTopic(), content.getStartTime(), content.getConferenceNumber(), shareCode, userName, userId);
                    }
                } else {
                    ShareUtils.shareWebpageToWeixinWithThumb(WebBusinessActivity.this, R.drawable.ic_weixin_share, thumbnailFile, isWeixinCircle, shareUrl, shareTitle, shareDesc);
                }
                // The ordinal indexes a fixed three-item array, so a share type with ordinal 3 or
                // more would throw here.
                shareTypeString = new String[]{WECHAT, MOMENTS, WEIBO}[shareType.ordinal()];
                shareUriString = shareUrl;
                sendShareEvent();
            }
        });
    }

    /**
     * Reports the last share type and URL; it is skipped when the service is not bound, and a
     * RemoteException is only logged.
     */
    private void sendShareEvent() {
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
        // A match at index 0 counts as absent and gives ""; split treats key as a regular
        // expression, which the plain keys used here satisfy.
        if (url.indexOf(key) > 0) {
            String[] splits = url.split(key);
            if (splits.length > 1) {
                return splits[1].split("&")[0];
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // A page-set back handler takes precedence; the activity only goes back normally when
        // there is none.
        if (LocaleUtil.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
            L.i(TAG, "h5 page do this back action, " + jsGoBack);
            executeJsCallback(jsGoBack, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //when select contact completed, receive message then send message back to js.
        if (requestCode == SELECT_CONTACT_CODE && resultCode == RESULT_OK) {
            L.i(TAG, "on select contact ok");
            // Both pickers return selected devices and mail addresses as these extras; the loops
            // below iterate both lists directly.
            ArrayList<AddMoreDataModel> selectContacts = data.getParcelableArrayListExtra("selected_contact_result");
            ArrayList<String> mailContacts = data.getStringArrayListExtra("select_mail_contact");

            ArrayList<SelectContactModel> contacts = new ArrayList<>();
            ArrayList<SelectEmailModel> emails = new ArrayList<>();
            // Each device becomes a SelectContactModel, whose id and type rules are in its
            // constructor.
            for (AddMoreDataModel more : selectContacts) {
                contacts.add(new SelectContactModel(more));
            }
            for (String email : mailContacts) {
                emails.add(new SelectEmailModel(email));
            }

            DataModel dataModel = new DataModel();
            dataModel.setMail(emails);
            dataModel.setUser(contacts);
            L.i(TAG, "select contact result: " + JsonUtils.toJson(dataModel));
            // The page gets the combined users and mails only if it gave a callback when it opened
            // the picker.
            if (selectContactCallback != null) {
                executeJsCallback(selectContactCallback, JsonUtils.toJson(dataModel));
            }
        }
    }

    private void showNoPermissionHint() {
        String message = getResources().getString(
                R.string.camera_disabled);
        // Shown when the camera or microphone permission is refused before a call.
        NemoAlertDialog.newInstance(getSupportFragmentManager(), message, R.string.dialog_alert_Known);
    }

    /**
     * Permission requests must start on the main thread, while bridge calls come from a background
     * thread, hence runOnUiThread. RxPermissions emits true only when both the camera and audio
     * permissions are granted; then the call starts with the given mute settings, otherwise the
     * hint is shown.
     */
    private void makeCallWithCheckPermission(final String number, final boolean isAudioMute, final boolean isVideoMute, boolean noPassword) {
        this.runOnUiThread(() -> {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        if (granted) {
                            L.i(TAG, "make call, number is " + number + " , audio mute:" + isAudioMute + ",video mute:" + isVideoMute + ",noPwd:" + noPassword);
                            new MakeCallManager(WebBusinessActivity.this).callWithSettings(number, isAudioMute, isVideoMute);
                        } else {
                            showNoPermissionHint();
                        }
                    });
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareWx(String json, boolean isShareToCircle) {
        // Loads the user id and name here if onViewAndServiceReady has not supplied them yet,
        // because the mini-program shares need them.
        if(StringUtils.isEmpty(userName)){
            if(getAIDLService() != null) {
                try {
                    loginResponse = getAIDLService().getLoginResponseCurrent();
                    if(loginResponse != null && loginResponse.getUserProfile() != null) {
                        userId = loginResponse.getUserProfile().getId();
                        userName =  loginResponse.getUserProfile().getDisplayName();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!StringUtils.isEmpty(json)) {
            ShareBean shareBean = JsonUtils.fromJson(json, ShareBean.class);
            if (shareBean != null) {
                from = shareBean.getFrom();
                shareType = shareBean.getShareType();
                paramsBean = null;
                shareDesBean = null;
                shareCode = null;
                mergeId = null;
                // Without a content object, the URL, description, title, image and params keep
                // their values from the previous call.
                if (shareBean.getContent() != null) {
                    params = shareBean.getContent().getParams();
                    shareUrl = shareBean.getContent().getUrl();
                    shareDesc = shareBean.getContent().getDesc();
                    shareTitle = shareBean.getContent().getTitle();
                    shareImage = shareBean.getContent().getImg();
                }
                if (!StringUtils.isEmpty(params)) {
                    paramsBean = JsonUtils.fromJson(params, ShareBean.ParamsBean.class);
                }
                // The description is parsed as ShareDes JSON, and the merge id comes from params;
                // nothing is sent if the description does not parse.
                if (!StringUtils.isEmpty(from) && from.equals("enterpriseCombine")) {
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonUtils.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null) {
                        mergeId = paramsBean.getMergeId();
                    }
                    if (shareDesBean != null) {
                        String applyName = shareDesBean.getApplyName();
                        shareDesBean.getReceiveName();
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                            String enterpriseInfo = getString(R.string.string_merge_join_company_tip,applyName);
                            ShareUtils.shareMiniProgramMergeEnterprise(WebBusinessActivity.this, getString(R.string.string_accoutn_merge_tip),shareDesc,R.drawable.min_app_bg,enterpriseInfo,mergeId, userName, userId);
                        }
                    }
                } else if (!StringUtils.isEmpty(from) && from.equals("schedule")) {
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonUtils.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null) {
                        shareCode = paramsBean.getShareCode();
                    }
                    // With no share code in params, the file name of the share URL is used, as in
                    // the other meeting shares.
                    if (StringUtils.isEmpty(shareCode)) {
                        shareCode = ShareUtils.getFileName(shareUrl);
                    }
                    if (shareDesBean != null) {
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                            ShareUtils.shareMiniProgramMeeting(WebBusinessActivity.this, getString(R.string.click_join_meeting), shareDesc, R.drawable.min_app_bg, shareDesBean.getTopic(), shareDesBean.getStartTime(), shareDesBean.getConferenceNumber(), shareCode, userName, userId);
                        }
                    }
                } else if (!StringUtils.isEmpty(from) && from.equals("live")) {
                    try {
                        final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        // The live card always has a thumbnail attempt; failure or an exception
                        // falls back to the default icon. A share type other than "card" sends
                        // nothing in any case.
                        ImageLoader.getInstance().load(shareImage, new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                L.i(TAG, "load image file failure:" + e.getMessage());
                                deleteThumbnailFile(tmpLocalFile);
                                if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, R.drawable.ic_weixin_share, isShareToCircle, shareUrl, shareTitle, shareDesc);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                L.i(TAG, "load image file success !!!");
                                BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                                renameThumbnailFile(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                    ShareUtils.shareWebpageToWeixinWithThumb(WebBusinessActivity.this, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, isShareToCircle, shareUrl, shareTitle, shareDesc);
                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {
                        L.e(TAG, "catch exception, share to wechat by default image" + e.getStackTrace());
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, R.drawable.ic_weixin_share, isShareToCircle, shareUrl, shareTitle, shareDesc);
                        }
                    }
                }

            }
        }
    }

    /**
     * Picker selection in two groups, users and mail addresses; selectTerminalContact parses page
     * JSON into it, and onActivityResult builds one and serializes it back.
     */
    public class DataModel {

        private ArrayList<SelectEmailModel> mailGroup;

        private ArrayList<SelectContactModel> userGroup;

        public void setMail(ArrayList<SelectEmailModel> mailGroup) {
            this.mailGroup = mailGroup;
        }

        public void setUser(ArrayList<SelectContactModel> userGroup) {
            this.userGroup = userGroup;
        }

        public ArrayList<SelectContactModel> getUser() {
            return userGroup;
        }

        public ArrayList<SelectEmailModel> getMail() {
            return mailGroup;
        }
    }

    public class SelectContactModel {

        private int deviceType;

        private String id;

        private String name;

        private int originDeviceType;

        private int type;

        /**
         * The id is the dial number for H323 or BRUCE devices when one exists, and otherwise the
         * device id as text. The type is 1 for SOFT and DESK devices and 2 for all others.
         */
        public SelectContactModel(AddMoreDataModel contacts) {
            deviceType = contacts.getDeviceType();
            id = (deviceType == DeviceType.H323.getValue() || deviceType == DeviceType.BRUCE.getValue()) && !StringUtils.isEmpty(contacts.getDialNumber()) ? contacts.getDialNumber() : String.valueOf(contacts.getDeviceId());
            name = contacts.getDisplayName();
            originDeviceType = contacts.getOriginDeviceType();
            type = deviceType == DeviceType.SOFT.getValue() || deviceType == DeviceType.DESK.getValue() ? 1 : 2;
        }

        /**
         * Builds a picker entry from this contact: id "1001" gives device id 1001 and dial number
         * "1001", while a non-numeric id such as "abc" gives device id -1 and keeps "abc" as the
         * dial number.
         */
        public AddMoreDataModel convert2AddMoreDataModel() {
            AddMoreDataModel contacts = new AddMoreDataModel();
            contacts.setDeviceType(deviceType);
            contacts.setDeviceId(LocaleUtil.parseLong(id, -1L));
            contacts.setDialNumber(id);
            contacts.setDisplayName(name);
            contacts.setOriginDeviceType(originDeviceType);
            return contacts;
        }
    }

    /**
     * One mail address in the picker result or preselection.
     */
    public class SelectEmailModel {

        String email;

        public SelectEmailModel(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

}
