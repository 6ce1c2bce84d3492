/*
 * Decides where the app goes after launch. On creation it starts push. For push-notification
 * links, it stores the carried call record or news message after a short delay. Each resume reads
 * any scheme link or launchParam extra into actionString. When the remote service is ready, an
 * active connection goes straight to the call screen. Otherwise LoadTask reads device info, login
 * state and a welcome image that qualifies, all in the background. That image is shown for its
 * duration before navigateNext sends the user to a guest join, the user guide, login or the main
 * screen, passing on the meeting parameters taken from actionString.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.utils.DeviceInfoUtils;
import android.utils.EncodeUtils;
import android.utils.SafeHandler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginOrMeetingActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.enterprise2.NewsManager;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.view.dialog.MeetingAlertDialog;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.Msg;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.push.PushManager;

import app.remote.IServiceAIDL;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗口启动界面
 */
public class SplashActivity extends BaseMobileActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Separates parameters inside actionString. extractParam and parseServerConfig cut each value
     * at the first '&' after its key, so a value can never contain '&'.
     */
    private static final String PARAM_SEPARATOR = "&";
    /**
     * navigateNext treats an actionString that starts with this as a meeting-join request. A
     * launchParam extra gets this word plus '?' put in front of it.
     */
    private static final String ACTION_JOIN_MEETING = "joinMeeting";
    /**
     * Each PARAM_ key includes its '=' so that the split happens on the whole key. The value runs
     * from there up to the next '&'.
     */
    private static final String PARAM_NUMBER = "number=";
    private static final String PARAM_PWD = "pwd=";
    private static final String PARAM_DISPLAY_NAME = "displayName=";
    private static final String PARAM_TOPIC = "topic=";
    private static final String PARAM_QUIT_WHEN_CALL_FINISH = "quitWhenCallFinish=";
    private static final String PARAM_ACCESS_SERVER = "accessServer=";
    private static final String PARAM_AUTO_AUDIO_MUTE = "autoAudioMute=";
    private static final String PARAM_AUTO_VIDEO_MUTE = "autoVideoMute=";

    /**
     * Copied from LoadTask's result. It is read later by dismissRunnable, by onActivityResult and
     * by the non-welcome path to choose the destination.
     */
    private boolean loggedIn;
    /**
     * Only assigned when fromSchema is false, so a launch from a link never shows the welcome
     * image.
     */
    private WelcomeOperation welcomeOperation;
    /**
     * True when the current intent carried a URI or a launchParam extra. It stops startLoadTask
     * from creating the welcome timer handler and stops applyLaunchState from taking the welcome
     * image.
     */
    private boolean fromSchema;
    /**
     * Created at most once. Later calls to startLoadTask, for example from repeated WS_INACTIVE
     * messages, do not run the launch flow again.
     */
    private LoadTask loadTask;
    /**
     * The decoded link payload, for example joinMeeting?number=123&pwd=abc. It is cleared after
     * navigating so it is not used a second time.
     */
    private String actionString;
    /**
     * Used only to post and remove dismissRunnable. It stays null for link launches, so no welcome
     * timer is ever posted for them.
     */
    private Handler handler;
    /**
     * Filled by syncTimeline from the stored login response.
     */
    private long userId;
    private DatabaseAccessor databaseAccessor;
    private MeetingAlertDialog alertDialog;
    /**
     * When true, parseLaunchData skips link parsing and opens MainActivity at once.
     */
    private boolean backToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("SplashActivity onCreate." + !isTaskRoot());
        databaseAccessor = new DatabaseAccessor();
        setContentView(R.layout.activity_splash);
        // Push is initialised on every creation, before the launch intent is examined.
        PushManager.getInstance().init(this);
        L.i("SplashActivity onCreate.");
        // Only push-notification links are handled here. Scheme join links are parsed on each
        // resume by parseLaunchData.
        handleIntent(getIntent());
    }

    /**
     * Stores data carried by a push-notification link. Every other intent returns at once, and the
     * work runs on a delayed runnable rather than inline.
     */
    private void handleIntent(final Intent intent) {
        if (null != intent && null != intent.getData()) {
            // Any URI that is not one of the two notification prefixes, including scheme join
            // links, returns here untouched.
            if (!intent.getData().toString().startsWith("oppush://com.jalrovik.push/notify_detail") && !intent.getData().toString().startsWith("hwpush://com.jalrovik.push/notify_detail")) {
                return;
            }
            L.i(TAG, "data.url : " + intent.getData());
            // This Handler is created on the main thread, so the runnable runs there about 300 ms
            // later. The final intent is read again at that time.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 'extra' query parameter is a JSON object whose 'message' field is
                        // itself a JSON string, so the text is parsed twice. A missing or
                        // malformed value ends in one of the two catches, and the notification is
                        // dropped.
                        String extraJsonStr = intent.getData().getQueryParameter("extra");
                        JSONObject extra = new JSONObject(extraJsonStr);
                        L.i(TAG, "extra : " + extra);
                        int messageType = extra.optInt("messageType");
                        String message = extra.optString("message");
                        JSONObject jsonObject = new JSONObject(message);
                        // Type 1 builds a call record from the payload. The other record fields
                        // get fixed values: no room password, device 0, read flag 1 and status 3.
                        if (messageType == 1) {
                            String displayName = jsonObject.optString("displayName");
                            String callNumber = jsonObject.optString("callNumber");
                            String callUri = jsonObject.optString("callUri");
                            long callTime = jsonObject.optLong("callTime");
                            CallRecord callRecord = new CallRecord();
                            callRecord.setRoompwd(null);
                            callRecord.setDeviceId(0L);
                            callRecord.setHasRead(1);
                            callRecord.setStartTime(callTime);
                            callRecord.setCallStatus(3);
                            callRecord.setDisplayName(displayName);
                            callRecord.setDailNumber(callNumber);
                            callRecord.setRemoteUrl(callUri);
                            DatabaseAccessor databaseAccessor = new DatabaseAccessor();
                            databaseAccessor.createOrUpdateCallRecord(callRecord);
                        } else if (messageType == 38) {
                            String msgId = jsonObject.optString("msgId");
                            int msgType = jsonObject.optInt("msgType");
                            String imgUrl = jsonObject.optString("imgUrl");
                            String msgTitle = jsonObject.optString("msgTitle");
                            String msgDesc = jsonObject.optString("msgDesc");
                            String webUrl = jsonObject.optString("webUrl");
                            String payload = jsonObject.optString("payload");
                            String dataExtra = jsonObject.optString("extra");
                            long timestamp = jsonObject.optLong("timestamp");
                            MessageData messageData = new MessageData();
                            messageData.setRead(false);
                            messageData.setMsgId(msgId);
                            messageData.setMsgType(msgType);
                            messageData.setImgUrl(imgUrl);
                            messageData.setMsgTitle(msgTitle);
                            messageData.setMsgDesc(msgDesc);
                            messageData.setWebUrl(webUrl);
                            messageData.setPayload(payload);
                            messageData.setExtra(dataExtra);
                            messageData.setTimestamp(timestamp);
                            DatabaseAccessor databaseAccessor = new DatabaseAccessor();
                            // Saved only when NewsManager does not already hold the message, so
                            // the same notification opened twice is stored once.
                            if (!NewsManager.getInstance().hasMessage(messageData, databaseAccessor)) {
                                NewsManager.getInstance().saveMessage(messageData, databaseAccessor);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        L.i(TAG, "handleIntent error : " + e.getMessage());
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onResume() {
        L.i(TAG, "back2Main:" + backToMain);
        // Runs on every resume, before super, so a link set by onNewIntent is read again. The
        // parsed values are used later, once the service is ready or LoadTask finishes.
        parseLaunchData();
        super.onResume();
    }

    /**
     * Reads the launch link or the launchParam extra into actionString and sets fromSchema. A
     * plain launch resets both.
     */
    public void parseLaunchData() {
        if (backToMain) {
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
            finish();
        } else {
            Uri data = getIntent().getData();

            if (data != null) {
                String link = data.toString();

                L.i(TAG, "onResume: uridata:" + link);

                String[] parts;
                if (link.contains("https://")) {
                    if (!TextUtils.isEmpty(AppPreferences2.getInstance().getSchemaUrl(link))) {
                        parts = AppPreferences2.getInstance().getSchemaUrl(link).split("jalrovik://");
                    } else {
                        parts = link.split("jalrovik://");
                    }
                } else {
                    parts = link.split("jalrovik://");
                }

                // Without the separator the split has only one element and nothing is decoded, yet
                // fromSchema is still set to true below.
                if (parts.length >= 2 && parts[1] != null) {
                    byte rawBytes[] = null;

                    try {

                        // The payload may be Base64 or plain text. If decoding throws, rawBytes
                        // stays null and actionString keeps its earlier value.
                        if (EncodeUtils.isBase64(parts[1])) {
                            rawBytes = Base64.decode(parts[1], Base64.DEFAULT);
                        } else {
                            rawBytes = parts[1].getBytes();
                        }
                    } catch (Exception exception) {
                        L.e("Base64 dec error", exception);
                    }

                    if (null != rawBytes) {
                        try {
                            actionString = new String(rawBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            L.e("String to byte error", e);
                        }
                    }
                }

                fromSchema = true;
            } else if (getIntent().hasExtra("launchParam")) {
                // A launchParam extra carries only the query part. Putting joinMeeting? in front
                // makes it look like a scheme payload, so 'number=123&pwd=x' becomes
                // 'joinMeeting?number=123&pwd=x'.
                String source = getIntent().getStringExtra("launchParam");

                if (null != source) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ACTION_JOIN_MEETING).append('?').append(source);
                    String jsonDataStr = sb.toString();
                    byte rawBytes[] = null;

                    try {
                        if (EncodeUtils.isBase64(jsonDataStr)) {
                            rawBytes = Base64.decode(jsonDataStr, Base64.DEFAULT);
                        } else {
                            rawBytes = jsonDataStr.getBytes();
                        }
                    } catch (Exception exception) {
                        L.e("Base64 dec error", exception);
                    }

                    if (null != rawBytes) {
                        try {
                            actionString = new String(rawBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            L.e("String to byte error", e);
                        }
                    }
                }

                fromSchema = true;
            } else {
                // A plain launch clears any earlier link, so navigateNext takes its non-link
                // branches.
                fromSchema = false;
                actionString = null;
            }

            L.i("actionString = " + actionString);
        }
    }

    @Override
    protected synchronized void onViewAndServiceReady(IServiceAIDL aidlService) {
        super.onViewAndServiceReady(aidlService);
        L.i("SplashActivity, onServiceConnected");
        // The stored timeline and the user's enterprise details are pushed to the service and to
        // preferences before the routing decision is made.
        syncTimeline(aidlService);
        syncUserProfile();
        boolean connected = false;
        try {
            // A connected service is treated as an ongoing call. If the remote call throws,
            // connected stays false and the normal launch flow runs.
            connected = getAIDLService().isConnected();
            L.i(TAG, "isInCall:" + connected + ",isSchema=" + fromSchema);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (connected) {
            // The call screen is given the raw link, the room number, the password and the mute
            // flags taken from actionString. This activity then finishes.
            Intent intent1 = new Intent(SplashActivity.this, JalrovikCallActivity.class);
            intent1.putExtra("fromSchema", fromSchema);
            intent1.putExtra("actionString", actionString);
            intent1.putExtra("roomNumber", extractParam(actionString, PARAM_NUMBER));
            // The password is decoded only when it passes the Base64 check. Otherwise it is passed
            // on as it stands.
            if (EncodeUtils.isBase64(extractParam(actionString, PARAM_PWD))) {
                intent1.putExtra("roomPwd", EncodeUtils.decodeBase64(extractParam(actionString, PARAM_PWD), ""));
            } else {
                intent1.putExtra("roomPwd", extractParam(actionString, PARAM_PWD));
            }
            intent1.putExtra("autoVideoMute", extractParam(actionString, PARAM_AUTO_VIDEO_MUTE));
            intent1.putExtra("autoAudioMute", extractParam(actionString, PARAM_AUTO_AUDIO_MUTE));
            startActivity(intent1);
            finish();
        } else {
            startLoadTask();
        }
    }

    /**
     * Copies enterprise membership and the user id from the stored login response into
     * preferences, but only while the service reports a logged-in user. If isLoggedOut throws,
     * resp is never read and stays null, so nothing is written. Enterprise add and delete messages
     * call this again.
     */
    private void syncUserProfile() {
        if (getAIDLService() != null) {
            boolean loggedOut = false;
            LoginResponse resp = null;
            try {
                loggedOut = getAIDLService().isLoggedOut();
                resp = databaseAccessor.getLoginResponse();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (!loggedOut) {
                if (resp != null) {
                    L.i("splashActivity is UserInEnterprise:" + resp.getUserInEnterprise());
                    if (resp.getUserProfile() != null) {
                        EnterprisePreferences2.getInstance().setUserInEnterprise(resp.getUserProfile().getId(), resp.getUserInEnterprise());
                        UserPreferences.getInstance().setUserId(resp.getUserProfile().getId());
                    }
                }
            }
        }
    }

    /**
     * Sends the service the timeline saved for the stored user. This is skipped when no login
     * response is stored.
     */
    private void syncTimeline(IServiceAIDL aidlService) {
        if (databaseAccessor.getLoginResponse() != null) {
            userId = databaseAccessor.getLoginResponse().getUserProfile().getId();
            String timeline = UserPreferences.getInstance().getTimeline(userId);
            L.i("SplashActivity-timeline:" + timeline);
            try {
                aidlService.setUserTimeline(userId, timeline);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void startLoadTask() {
        L.i(TAG, "startTask");
        // The handler is only created for a normal launch. A link launch leaves it null, so
        // showWelcome posts no timer.
        if (handler == null && !fromSchema) {
            handler = new Handler();
        }
        // Guards against a second task when onViewAndServiceReady and a WS_INACTIVE message both
        // arrive.
        if (loadTask == null) {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    /**
     * Returns the text between paramPrefix and the next '&', or null. With
     * 'joinMeeting?number=123&pwd=abc', 'number=' gives '123' and 'topic=' gives null. With
     * 'number=&pwd=x', the value is ''. A key at the very end of the string, as in '...number=',
     * gives null because split drops the trailing empty element.
     */
    private String extractParam(String sourceString, String paramPrefix) {
        String result = null;
        String parts[];
        if (null == sourceString) {
            return null;
        }

        int position = sourceString.indexOf(paramPrefix);

        // position > 0 means a key found at index 0 is not looked at, and null is returned.
        if (position > 0) {
            parts = sourceString.split(paramPrefix);

            if (parts.length > 1) {
                if (null != parts[1]) {
                    parts = parts[1].split(PARAM_SEPARATOR);
                    result = parts[0];
                }
            }
        }

        return result;
    }

    /**
     * Shows the welcome image, fading it in over one second. dismissRunnable then navigates after
     * the display duration. If the duration is zero or less, it navigates at once without showing
     * anything.
     */
    private void showWelcome() {
        if (welcomeOperation.getDisplayDuration() > 0) {
            long duration = welcomeOperation.getDisplayDuration();

            // One second is taken off the timer. A duration of 3 posts dismissRunnable after 2000
            // ms, and a duration of 1 posts it after 0 ms.
            if (duration >= 1) {
                duration = duration - 1;
            }

            if (handler != null) {
                handler.postDelayed(dismissRunnable, duration * 1000);
            }

            LinearLayout wellcome = findViewById(R.id.wellcome_layout);

            // getImage1 is a local file path. prepareLaunchState only passes on operations whose
            // file exists and whose path does not start with http.
            wellcome.setBackgroundDrawable(Drawable.createFromPath(welcomeOperation.getImage1()));
            wellcome.setClickable(welcomeOperation.getClickable() == OperationActivity.OperationActivityClickable.TRUE
                    .getValue());

            // A tap cancels the timer so that navigation happens only once, from onActivityResult
            // when the web page returns.
            if (welcomeOperation.getClickable() == OperationActivity.OperationActivityClickable.TRUE.getValue()) {
                wellcome.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reportWelcomeEvent("consumed", welcomeOperation.getOperationId());
                        if (handler != null) {
                            handler.removeCallbacks(dismissRunnable);
                        }
                        openWelcomeLink(v);
                    }
                });
            }

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1000);
            wellcome.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            // The show time is written back through the service so that the once-a-day check in
            // prepareLaunchState sees it on the next launch.
            welcomeOperation.setLastShowTime(System.currentTimeMillis());
            saveWelcomeOperation(welcomeOperation);
        } else {
            L.i(TAG, "go where call by show wel come page");
            navigateNext(loggedIn);
        }
    }

    /**
     * Opens the welcome URL, built by NetManager, in WebPageActivity and waits for a result.
     * Navigation continues in onActivityResult.
     */
    private void openWelcomeLink(View v) {
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", NetManager.buildUrl(welcomeOperation.getUrl()));
        startActivityForResult(intent, webPageRequestCode);
    }

    /**
     * Must match the check in onActivityResult, or a return from the welcome page would never
     * navigate on.
     */
    private final int webPageRequestCode = 200;

    @Override
    protected void onActivityResult(int requestCode, int ResultCode, Intent data) {
        L.i(TAG, "onActivityResult: requestCode:" + requestCode);
        // Any result code from the web page, including a back press, continues the launch using
        // the stored login state.
        if (requestCode == webPageRequestCode) {
            navigateNext(loggedIn);
        }
    }

    /**
     * Posted by showWelcome and removed on tap or in onDestroy. When it runs, it routes using the
     * loggedIn value that LoadTask set.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext(loggedIn);
        }
    };

    /**
     * Persists through the service. A RemoteException is only printed, so in that case the show
     * time is not stored.
     */
    private void saveWelcomeOperation(WelcomeOperation operation) {
        try {
            getAIDLService().setWelcome(operation);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is set first so that parseLaunchData, in the onResume that follows, reads
        // the new link and not the one the activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 显示启动页
     */
    private void showSplashBackground() {
        // Applied before the welcome decision, so the default splash stays visible until
        // showWelcome replaces the background or navigation happens.
        LinearLayout wellcome = findViewById(R.id.wellcome_layout);
        wellcome.setBackgroundResource(R.drawable.ic_splash);
    }

    /**
     * 页面跳转
     */
    private void navigateNext(boolean loggedIn) {
        // Routes the launch. Guests go to the anonymous join screen with the link's meeting
        // details, to the user guide on the first plain launch, or to login. Logged-in users go to
        // MainActivity, with meeting details when the link asks to join. A launcher start into an
        // existing task just finishes.
        L.i(TAG, "go to where called, result is " + loggedIn + ",actionString=" + actionString);
        StringBuilder callIntro = new StringBuilder();
        if (!TextUtils.isEmpty(actionString)) {
            try {
                // a link's server is for a guest; a logged-in user's session stays on its server
                if (!loggedIn) {
                    parseServerConfig(actionString);
                }
                // The displayName parameter becomes the conference name only when it passes the
                // Base64 check. A plain value leaves callIntro empty.
                String roomTopic = extractParam(actionString, PARAM_DISPLAY_NAME);
                if (EncodeUtils.isBase64(roomTopic)) {
                    roomTopic = EncodeUtils.decodeBase64(roomTopic, "");

                    // Names longer than 150 characters are shortened with EncodeUtils.cutString,
                    // and '...' is added to the end.
                    if (!TextUtils.isEmpty(roomTopic) && roomTopic.length() > 150) {
                        callIntro.append(EncodeUtils.cutString(roomTopic, 150));
                        callIntro.append("...");
                    } else {
                        callIntro.append(roomTopic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!loggedIn) {
            Intent intent1 = null;

            // A join link with a room number fills every meeting extra. A join link without one
            // opens the guest screen with no extras.
            if (!TextUtils.isEmpty(actionString) && actionString.startsWith(ACTION_JOIN_MEETING)) {
                if (!TextUtils.isEmpty(extractParam(actionString, PARAM_NUMBER))) {
                    intent1 = new Intent(SplashActivity.this, AnonymousAttendConferenceActivity.class);
                    intent1.putExtra("roomNumber", extractParam(actionString, PARAM_NUMBER));
                    if (EncodeUtils.isBase64(extractParam(actionString, PARAM_PWD))) {
                        intent1.putExtra("roomPwd", EncodeUtils.decodeBase64(extractParam(actionString, PARAM_PWD), ""));
                    } else {
                        intent1.putExtra("roomPwd", extractParam(actionString, PARAM_PWD));
                    }
                    intent1.putExtra("isVirtualConference", true);
                    intent1.putExtra("virtualConferenceName", callIntro.toString());
                    // The topic always goes through decodeBase64, unlike the password, which is
                    // checked first.
                    intent1.putExtra("topic", EncodeUtils.decodeBase64(extractParam(actionString, PARAM_TOPIC), ""));
                    intent1.putExtra("quitWhenCallFinish", extractParam(actionString, PARAM_QUIT_WHEN_CALL_FINISH));
                    // accessServer is only passed on this guest path. The logged-in branch below
                    // does not send it.
                    intent1.putExtra("accessServer", extractParam(actionString, PARAM_ACCESS_SERVER));
                    intent1.putExtra("autoVideoMute", extractParam(actionString, PARAM_AUTO_VIDEO_MUTE));
                    intent1.putExtra("autoAudioMute", extractParam(actionString, PARAM_AUTO_AUDIO_MUTE));
                } else {
                    intent1 = new Intent(SplashActivity.this, AnonymousAttendConferenceActivity.class);
                }
            } else if (getSharedPreferences("count", MODE_PRIVATE).getInt("count", -1) < 0) {
                getSharedPreferences("count", MODE_PRIVATE).edit().putInt("count", 1).apply();
                intent1 = new Intent(SplashActivity.this, LaunchUserGuideActivity.class);
            } else {
                intent1 = new Intent(SplashActivity.this, LoginOrMeetingActivity.class);
            }
            L.i(TAG, "hasCategory:" + getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
            L.i(TAG, "action:" + getIntent().getAction());
            // When other activities already sit below this one in the task and the launcher icon
            // started it, the activity just finishes so no second screen opens.
            if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
            startActivity(intent1);
            // Cleared so that a later message or resume does not use this link again.
            actionString = null;
            finish();
        } else {
            // Reported each time a saved login is reused at launch, whether or not a link is
            // present.
            reportUserAction("active_from_pre_account");
            Intent intent = new Intent(this, MainActivity.class);
            // A join link opens MainActivity with the same meeting extras as the guest path,
            // except accessServer.
            if (actionString != null && actionString.startsWith(ACTION_JOIN_MEETING)) {
                intent.putExtra("roomNumber", extractParam(actionString, PARAM_NUMBER));
                if (EncodeUtils.isBase64(extractParam(actionString, PARAM_PWD))) {
                    intent.putExtra("roomPwd", EncodeUtils.decodeBase64(extractParam(actionString, PARAM_PWD), ""));
                } else {
                    intent.putExtra("roomPwd", extractParam(actionString, PARAM_PWD));
                }
                intent.putExtra("isVirtualConference", true);
                intent.putExtra("virtualConferenceName", callIntro.toString());
                intent.putExtra("topic", EncodeUtils.decodeBase64(extractParam(actionString, PARAM_TOPIC), ""));
                intent.putExtra("quitWhenCallFinish", extractParam(actionString, PARAM_QUIT_WHEN_CALL_FINISH));
                intent.putExtra("autoVideoMute", extractParam(actionString, PARAM_AUTO_VIDEO_MUTE));
                intent.putExtra("autoAudioMute", extractParam(actionString, PARAM_AUTO_AUDIO_MUTE));
                startActivity(intent);
                actionString = null;
                finish();
            } else {
                L.i(TAG, "hasCategory:" + getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
                L.i(TAG, "action:" + getIntent().getAction());
                // This is the same launcher check as on the guest path: a plain icon start into an
                // existing task just finishes.
                if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
                startActivity(intent);
                actionString = null;
                finish();
            }
        }
    }

    /**
     * Runs only when accessServer= appears. It reads accessServer, httpPort and httpsPort, each up
     * to the next '&', into fields, writes the non-empty ones to ServerConfig and rebuilds the
     * network layer. For example, '...accessServer=host&httpPort=80&httpsPort=443' gives 'host',
     * '80' and '443'.
     */
    private void parseServerConfig(String actionString) {
        if (TextUtils.isEmpty(actionString)) {
            return;
        }
        if (actionString.contains(PARAM_ACCESS_SERVER)) {
            String serverParam[] = actionString.split(PARAM_ACCESS_SERVER);
            if (serverParam != null && serverParam.length > 1) {
                String serverOnly[] = serverParam[1].split(PARAM_SEPARATOR);
                if (serverOnly != null && serverOnly.length > 0) {
                    server = serverOnly[0];
                }
            }

            String portParam[] = actionString.split("httpPort=");
            if (portParam != null && portParam.length > 1) {
                String portOnly[] = portParam[1].split(PARAM_SEPARATOR);
                if (portOnly != null && portOnly.length > 0) {
                    port = portOnly[0];
                }
            }

            String httpsPortParam[] = actionString.split("httpsPort=");
            if (httpsPortParam != null && httpsPortParam.length > 1) {
                String httpsPortOnly[] = httpsPortParam[1].split(PARAM_SEPARATOR);
                if (httpsPortOnly != null && httpsPortOnly.length > 0) {
                    httpsPort = httpsPortOnly[0];
                }
            }


            Log.i(TAG, "server = " + server);
            Log.i(TAG, "port = " + port);
            Log.i(TAG, "sport = " + httpsPort);

            // the link's server and ports replace a port typed in the server setting
            ServerConfig.setPort("");
            // An empty or missing value leaves that ServerConfig setting as it was.
            if (!TextUtils.isEmpty(server)) {
                ServerConfig.setServer(server);
            }
            if (!TextUtils.isEmpty(port)) {
                ServerConfig.setHttpPort(port);
            }
            if (!TextUtils.isEmpty(httpsPort)) {
                ServerConfig.setHttpsPort(httpsPort);
            }
            // NetManager is reset and ApiManager is initialised again after the settings change,
            // so the network layer is rebuilt with them.
            NetManager.reset();
            ApiManager.getInstance().init(this);
        }
    }

    /**
     * These hold the values from the last parse. They are never cleared, so a key missing from a
     * later link keeps the previous value.
     */
    private String port = null;
    private String httpsPort = null;
    private String server = null;

    /**
     * Reports welcome-image events through the service under the 'welcome' category. Failures are
     * only printed.
     */
    public void reportWelcomeEvent(String status, String operationId) {
        try {
            getAIDLService().reportEvent("welcome", status, operationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportUserAction(String action) {
        try {
            getAIDLService().reportUserAction(action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Messenger getMessenger() {
        // Each call wraps a new MessageHandler bound to this activity in a new Messenger.
        return new Messenger(new MessageHandler(this));
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. The activity
     * reaches it through SafeHandler and comes back as outClass.
     */
    private static final class MessageHandler extends SafeHandler {

        private MessageHandler(SplashActivity outClass) {
            super(outClass);
        }

        @Override
        public void handleMessage(Object outClass, Message msg) {
            dispatchMessage((SplashActivity) outClass, msg);
        }

        public void dispatchMessage(SplashActivity outClass, Message msg) {
            L.i(TAG, TAG + msg.what);
            // When a meeting ends, the application's cached data is cleared and the service is
            // reset.
            if (Msg.Business.BS_NOTICE_ENDMEETING == msg.what) {
                L.i(TAG, "notice has end meeting response");
                MobileApplication.getInstance().clearCachedData();
                outClass.handleMeetingEnded();
            } else if (Msg.Push.WS_INACTIVE == msg.what) {
                L.i(TAG, "notice WS_INACTIVE response");
                // Starts the launch flow. startLoadTask ignores this when a task already exists.
                outClass.startLoadTask();

            } else if (Msg.Business.BS_HANGUP_RESPONSE == msg.what) {
                // no action
            } else if (Msg.Call.CA_CALL_STATE_CHANGED == msg.what) {
                CallState state = (CallState) msg.getData().getSerializable("state");

                // Only a disconnect state pauses the call through clearCallCache.
                if (CallState.CALL_STATE_DISCONNECTED == state) {
                    L.i(TAG, "on call disconnected, clear cached data");
                    outClass.clearCallCache();
                }
            } else if (Msg.Business.BS_WEBSOCKET_ERROR == msg.what) {
                L.i(TAG, "push BS_WEBSOCKET_ERROR, make call");
                outClass.clearCallCache();

            } else if (Msg.Business.BS_NOTICE_NEWS_MESSAGE == msg.what) {
                MessageData messageData = (MessageData) msg.obj;
            } else if (Msg.Business.BS_NOTICE_NEWS_MESSAGE_FAILE == msg.what) {
                // no action
            } else if (msg.what == Msg.Business.BS_DELETE_ENTERPRIS) {
                // An enterprise add or delete reloads the profile and membership into preferences.
                outClass.syncUserProfile();
            } else if (msg.what == Msg.Business.BS_ADD_ENTERPRISE) {
                outClass.syncUserProfile();
            }
        }
    }

    private void handleMeetingEnded() {
        try {
            getAIDLService().resetAll();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理通话缓存
     */
    private void clearCallCache() {

        // Skipped when the service is not bound. A RemoteException is only logged.
        if (getAIDLService() != null) {
            try {
                L.i(TAG, "handleCallDisconnected");
                getAIDLService().pauseCall();
            } catch (RemoteException e) {
                L.i(TAG,"logout failed");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timer keeps dismissRunnable from navigating after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        if (null != alertDialog) {
            alertDialog.dismissIfShowing();
        }
    }

    /**
     * Carries LoadTask's background result to the main thread: the login state and the welcome
     * operation that passed every check, or null.
     */
    private class LaunchState {
        private boolean loggedIn;
        private WelcomeOperation welcome;

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        public WelcomeOperation getWelcome() {
            return welcome;
        }

        public void setWelcome(WelcomeOperation welcome) {
            this.welcome = welcome;
        }
    }

    /**
     * The device info and service reads run on a worker thread. applyLaunchState then applies the
     * result on the main thread.
     */
    private final class LoadTask extends AsyncTask<Void, Void, LaunchState> {

        @Override
        protected LaunchState doInBackground(Void... params) {
            return prepareLaunchState(params);
        }

        @Override
        protected void onPostExecute(LaunchState result) {
            applyLaunchState(result);
        }

        protected LaunchState prepareLaunchState(Void... params) {
            LaunchState result = new LaunchState();
            int maxMemoryM = DeviceInfoUtils.getMaxMemory() / 100000;
            int coreNum = Runtime.getRuntime().availableProcessors();
            String cpuInfo = DeviceInfoUtils.getCpuInfo();

            // Memory, core count and CPU info are written to ClientInfoPrefs on every launch that
            // reaches this task.
            ClientInfoPrefs prefs = new ClientInfoPrefs(getApplication());

            prefs.setMaxMemory(maxMemoryM);
            prefs.setCoreNum(coreNum);
            prefs.setCpuInfo(cpuInfo);

            try {
                L.i("SplashActivity, checkNeedLogin");
                // If this throws, loggedIn keeps its default of false and the user is routed as a
                // guest.
                boolean loggedOut = getAIDLService().isLoggedOut();

                L.i("SplashActivity, checkNeedLogin:" + loggedOut);

                result.setLoggedIn(!loggedOut);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            WelcomeOperation welcomeOpera = null;
            try {
                welcomeOpera = getAIDLService().getWelcomeOperation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            boolean isShow = false;
            long now = System.currentTimeMillis();
            // An operation qualifies when now is within [start, expire), when it was not already
            // shown today under the once-a-day frequency, and when its image is an existing local
            // file.
            if (welcomeOpera != null) {
                long startTime = welcomeOpera.getStartTime();
                long endTime = welcomeOpera.getExpireTime();
                if (startTime <= now && endTime > now) {
                    int frequency = welcomeOpera.getFrequency();
                    if (frequency == OperationActivity.OperationActivityFrequency.ONE_TIMES_ONE_DAY.getValue()) {
                        long lastShowTime = welcomeOpera.getLastShowTime();
                        if (lastShowTime != 0) {
                            try {
                                // Dates are compared as yyyy-MM-dd strings in the device's time
                                // zone, so the limit resets at local midnight. An operation last
                                // shown at 09:00 today sets isShow, and no welcome is kept.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String lastShowTimeString = sdf.format(new Date(lastShowTime));
                                String nowShowTimeString = sdf.format(new Date());
                                isShow = lastShowTimeString.equals(nowShowTimeString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // got one wellcome image
                    if (!isShow) {
                        // Images whose path starts with http, in any letter case, are never shown.
                        // Only a file that already exists on the device qualifies.
                        if (!welcomeOpera.getImage1().toLowerCase().startsWith("http")) {
                            File file = new File(welcomeOpera.getImage1());
                            if (file.exists()) {
                                result.setWelcome(welcomeOpera);
                            }
                        }
                    }
                }
            }
            return result;
        }

        protected void applyLaunchState(LaunchState result) {
            boolean loggedIn = result.isLoggedIn();
            SplashActivity.this.loggedIn = loggedIn;

            int count = getSharedPreferences("count", MODE_PRIVATE).getInt("count", -1);
            L.i("SplashActivity, count:" + count + ",result:" + loggedIn + ",Welcome:" + (result.getWelcome() != null));
            // Link launches leave welcomeOperation null, so they move to navigateNext straight
            // away.
            if (!fromSchema) {
                welcomeOperation = result.getWelcome();
            }
            showSplashBackground();

            // With a welcome image, navigation waits for the timer or the web page. Without one,
            // it happens now.
            if (welcomeOperation != null) {
                showWelcome();
            } else {
                L.i(TAG, "go where called by async task");
                navigateNext(loggedIn);
            }
            super.onPostExecute(result);
        }
    }
}
