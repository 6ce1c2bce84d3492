/*
 * MainActivity runs the four-tab home screen: a ViewPager driven by a TabPageIndicator, a toolbar
 * with notification, search, add and scan items, and badges for call records, albums, news and
 * tickets. Most of its data comes from the bound remote service returned by getAIDLService().
 * onServiceConnected runs the startup sequence (profile and login fetch, enterprise sync, badges,
 * push token, layer-operation prompt, weekly ticket check), and MessageHandler routes later
 * service messages back to the activity's update methods. Intent extras read in onCreate and
 * onNewIntent can schedule a delayed anonymous conference call or a push-link lookup on the
 * main-thread handler. The static sInstance exposes the last created activity, and isForeground
 * follows the onStart/onStop window.
 */
package com.valvirex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.utils.SafeHandler;
import android.utils.LocaleUtil;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.activity.business.actions.SearchEnterpriseContactActivity;
import com.valvirex.android.activity.business.dialog.LayerOperationPromptDialog;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.po.report.PushReportEvent;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.enterprise2.HttpClient;
import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.valvirex.android.mvp.control.SignPresenter;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.BrandGuidePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.ReminderPreferences;
import com.valvirex.android.preferences.TicketPreferences;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginInfoUtil;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.DisplayUtil;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.QuestionAlertDialog;
import com.valvirex.android.view.TabPageIndicator;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.PriceTicketsDialog;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.RemoteUri;
import com.bumptech.glide.Glide;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.push.PushManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseMobileActivity implements LayerOperationPromptDialog.ActionListener {
  /**
   * Upper limit applied in updateMessageBadge: 150 qualifying messages produce the badge text
   * "99", and 12 produce "12".
   */
  public static final int MAX_BADGE_COUNT = 99;
  private static final String LOG_TAG = "MNAY";
  public static final String EXTRA_DATA_KEY = "m_data";
  /**
   * Set to true in onStart and false in onStop; MessageHandler reads it so the mobile-network
   * toast appears only while the activity is started.
   */
  private static Boolean isForeground;
  /**
   * Assigned in onCreate before layerDialog is built, because that dialog receives getInstance()
   * as its context.
   */
  private static MainActivity sInstance;
  public static final String EXTRA_INTENT_FROM = "flag_intent_from";
  public static final String EXTRA_INTENT_NC20 = "flag_intent_nc20";
  public static final String EXTRA_WEIXIN_SHARE_TIME = "flag_intent_weixin_share_time";
  public static final String EXTRA_CLICK_WEIXIN = "flag_intent_click_weixin";
  /**
   * Index of the selected page, updated by the page-change listener; onCreateOptionsMenu reads it
   * so the scan item starts visible only when tab 0 was selected before the menu was created.
   */
  private int currentTab = 0;
  private TabPageIndicator tabIndicator;
  private MainFragment mainFragment;
  private String badgeText = "";
  private MenuItem notificationItem, searchItem, addItem, scanItem;
  /**
   * Created during field initialization, so it posts to the looper of the thread that builds the
   * activity; it carries the delayed makeCallRunnable and pushLinkRunnable.
   */
  private Handler handler = new Handler();
  private boolean clearNotification = false;
  private ImageView logoView;
  private LayerOperationPromptDialog layerDialog = null;
  private LayerOperation layerOperation = null;
  private String roomNumber = null;
  private UserProfile userProfile;
  private int unreadNewsCount;
  private NewFeatureUtils newFeatureUtils;
  private String roomPwd = null;
  private String virtualConferenceName = null;
  private DatabaseAccessor databaseAccessor = new DatabaseAccessor();
  private int unreadCallCount = 0;
  /**
   * Passed to requestMustPermission in onCreate. Only a grant reaches MobileApplication with the
   * application context; a refusal does nothing here.
   */
  private PermissionUtils.PermissionRequestCallback permissionCallback =
      granted -> {
          if(granted){
              MobileApplication.onPermissionsGranted(getApplicationContext());
          }
      };
  private AlertDialog weixinDialog;
  private String fromSource;
  private long userId;
  private boolean hasNotified;
  private long weixinShareTime;
  private SingleButtonDialog permissionDialog;
  private LoginResponse loginResponse;
  private boolean needsRefresh;
  private int retryCount;
  private PriceTicketsDialog priceTicketsDialog;
  private int savedState;
  private boolean isUserInEnterprise;
  private String enterpriseId;
  private BrandGuidePreferences brandGuidePrefs;
  /**
   * Posted 2000 ms after onCreate or onNewIntent when the intent carries a roomNumber extra. It
   * first stores a CallRecord for the conference number through reportCall, then dials through
   * MakeCallManager.anonymousCall with the room password and the mute flags.
   */
  private Runnable makeCallRunnable = new Runnable() {
    @Override
    public void run() {

      CallRecord record = new CallRecord();
      record.setRoompwd(roomPwd);
      record.setDailNumber(roomNumber);
      record.setDeviceType(DeviceType.CONFNO.getValue());
      record.setCallType(3);
      record.setDisplayName(virtualConferenceName);
      record.setRemoteUrl(RemoteUri.generateUri(roomNumber, DeviceType.CONFNO));
      record.setStartTime(System.currentTimeMillis());
      record.setCallStatus(1);
      reportCall(record);

      // The mute extras are strings. Boolean.parseBoolean is true only for "true" in any letter
      // case, so "1" or "yes" leave microphone and camera on, and a null extra gives false before
      // parsing.
      boolean muteSelf = autoAudioMute != null ? Boolean.parseBoolean(autoAudioMute) : false;
      boolean closeSelfCamera = autoVideoMute != null ? Boolean.parseBoolean(autoVideoMute) : false;
      new MakeCallManager(MainActivity.this).anonymousCall(roomNumber, roomPwd, muteSelf, closeSelfCamera,
              true);
      // Clears the room once the call is placed, so the field holds no pending room; onNewIntent
      // fills it again from the next intent.
      roomNumber = null;

    }
  };
  private String topic;
  private String quitWhenCallFinish;
  private String autoVideoMute;
  private String autoAudioMute;
  private QuestionAlertDialog questionDialog;
  private boolean isContactTab;
  /**
   * Asks the service for the full URL behind the push link id; when the service is not bound yet
   * or linkId is null it does nothing, so the lookup is lost for that run.
   */
  private Runnable pushLinkRunnable = new Runnable() {
    @Override
    public void run() {
      if (getAIDLService() != null && linkId != null) {
        try {
          getAIDLService().requestPushFullUrl(linkId);
        } catch (RemoteException e) {
          L.e( "service getPushfullUrl error", e);
        }
        return;
      }
    }
  };
  /**
   * Public handler: a message whose what is 100 calls onRefreshTimer; every other message only
   * reaches the base Handler.
   */
  public Handler refreshHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      if (message != null && message.what == 100) {
        onRefreshTimer();
      }
    }
  };
  private String linkId;
  private boolean clickedWeixin;
  private UrlBean urlBean;
  private FloatPermissionReceiver floatPermissionReceiver;
  private ActionMoreCallback actionMoreCallback;
  private MainFragmentAdapter pagerAdapter;

  /**
   * Returns the most recently created MainActivity, or null before any onCreate has run.
   */
  public static MainActivity getInstance() {
    return sInstance;
  }

  /**
   * Saves the record through the remote service; when the service is unbound the record is
   * dropped, and a RemoteException is only logged.
   */
  private void reportCall(CallRecord record) {
    if (getAIDLService() != null) {
      try {
        getAIDLService().saveCallRecord(record);
      } catch (RemoteException e) {
        L.e("aidl error", e);
      }
    }
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    applyContentForeground();
  }

  /**
   * Runs from onPostCreate, after setContentView has filled the content frame. On API 23 and
   * later, where View.setForeground is available on every view, it resolves windowContentOverlay
   * from the theme; a resourceId of 0 means the theme gives no drawable, so nothing is set.
   */
  private void applyContentForeground() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final View content = findViewById(android.R.id.content);
      if(content instanceof FrameLayout){
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, value, true)
            && value.resourceId != 0){
          content.setForeground(getResources().getDrawable(value.resourceId));
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Requests the required permissions before the layout is set; the outcome arrives later
    // through permissionCallback.
    PermissionUtils.requestMustPermission(this, permissionCallback);
    L.i(LOG_TAG, "MainActivity onCreate.");

    setContentView(R.layout.activity_main);
    logoView = this.findViewById(R.id.main_logo_iv);
    fromSource = getIntent().getStringExtra(EXTRA_INTENT_FROM);
    weixinShareTime = getIntent().getLongExtra(EXTRA_WEIXIN_SHARE_TIME, 0);
    clickedWeixin = getIntent().getBooleanExtra(EXTRA_CLICK_WEIXIN, false);
    // Must be assigned before layerDialog is constructed below, since that constructor receives
    // getInstance().
    sInstance = this;

    // initViewPager must run before any badge update, because loadNewsUnread and the badge methods
    // call tabIndicator without a null check.
    initActionBar();
    initViewPager();
    checkBrandGuide();

    clearNotification = getIntent().getBooleanExtra("clearNotification", false);
    layerDialog = new LayerOperationPromptDialog(MainActivity.getInstance());
    brandGuidePrefs = new BrandGuidePreferences(this);
    newFeatureUtils = new NewFeatureUtils(this);
    clearNotification = getIntent().getBooleanExtra("clearNotification", false);
    // On a fresh instance roomNumber is still null, so the room, password, conference name, topic,
    // quit flag and both mute flags are read from the launch intent.
    if (roomNumber == null) {
      roomNumber = getIntent().getStringExtra("roomNumber");
      roomPwd = getIntent().getStringExtra("roomPwd");
      virtualConferenceName = getIntent().getStringExtra("virtualConferenceName");
      topic = getIntent().getStringExtra("topic");
      quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
      autoVideoMute = getIntent().getStringExtra("autoVideoMute");
      autoAudioMute = getIntent().getStringExtra("autoAudioMute");

    }

    L.i(LOG_TAG, "MainActivity roomNumber :" + roomNumber);
    if (roomNumber != null) {
      handler.postDelayed(makeCallRunnable, 2000);
    }

    if (linkId == null) {
      linkId = getIntent().getStringExtra("key_link_Id");
    }
    if (linkId != null) {
      handler.postDelayed(pushLinkRunnable, 1000);
    }

    String data = getIntent().getStringExtra(EXTRA_DATA_KEY);
    // The bind-success extra moves the indicator to page 1; tabIndicator is already set by
    // initViewPager at this point.
    if (data != null && data.equals("intent.nemo.bind.success") && tabIndicator != null) {
      tabIndicator.onPageSelected(1);
    }

    // Location updates start here and stop in onDestroy, and the receiver registered below is
    // unregistered there too; the two calls must stay paired across both methods.
    BaiduLocationManager.instance().start(this);
    floatPermissionReceiver = new FloatPermissionReceiver();
    IntentFilter filter = new IntentFilter(getPackageName() + ".ACTION_REQUEST_FLOAT_PERMISSION");
    registerReceiver(floatPermissionReceiver, filter);
  }

  /**
   * On API 23 and later, when overlay drawing is not yet allowed, shows a toast and opens the
   * system overlay settings screen; on older versions or with permission already granted it does
   * nothing.
   */
  public void requestOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
      ToastUtils.show(this, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT);
      startActivity(intent);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    BaiduLocationManager.instance().stop();
    unregisterReceiver(floatPermissionReceiver);
  }

  @Override
  protected void onStart() {
    super.onStart();
    isForeground = true;
    // Starts the upgrade service on every start with a false third argument; checkAppUpdate passes
    // true there instead.
    AppUpgradeHelper.startUpgradeService(MainActivity.this, false, false, 0, null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    L.i(LOG_TAG, "MainActivity onResume");

    // Throttles the notification-permission dialog to one showing per seven days. Example: last
    // shown on day 1 at 10:00, the threshold becomes day 8 at 10:00; a resume at 09:59 that day
    // skips it, one at 10:00 shows it. A stored 0 puts the threshold seven days after the epoch,
    // so the dialog appears.
    if(!PermissionUtils.isNotificationEnabled(this)){
      long lastNotificationTime = ReminderPreferences.getInstance().getLastShowGrantTime();
      Calendar date = Calendar.getInstance();
      date.setTimeInMillis(lastNotificationTime);
      date.add(Calendar.DAY_OF_YEAR, 7);

      Calendar today = Calendar.getInstance();
      today.setTimeInMillis(System.currentTimeMillis());
      if(today.getTimeInMillis() >= date.getTimeInMillis()){
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        L.i(LOG_TAG, "lastShowGrantTime : " + ft.format(new Date(lastNotificationTime))
            + ", today : " + ft.format(today.getTime()));
        showNotificationPermissionDialog();
        // The time is stored right after showing, whatever the user chooses, so the next reminder
        // waits another seven days.
        ReminderPreferences.getInstance().setLastShowGrantTime(System.currentTimeMillis());
      }
    }else{
      L.i(LOG_TAG, "授予了通知栏权限!");
    }

    loadNewsUnread();

    // The share dialog needs four conditions: the intent came from EXTRA_INTENT_NC20, the click
    // flag is set, the share time is non-zero, and less than 180000 ms have passed. Shared at t, a
    // resume at t+2 min shows it; at t+4 min it does not.
    if (StringUtils.isEmpty(fromSource) == false
        && fromSource.equals(EXTRA_INTENT_NC20)
        && clickedWeixin
        && weixinShareTime != 0) {
      long duration = System.currentTimeMillis() - weixinShareTime;
      if (duration < 3 * 60000) {
        if (weixinDialog != null && weixinDialog.isShowing()) {
          // Returning here also skips checkWeeklyPrompt for this resume.
          return;
        }
        showWeixinShareDialog();
      }
    }

    checkWeeklyPrompt();
  }

  /**
   * Requests ticket status at most once per seven days per user, unless no time is stored yet or
   * the stored state is invalid. The interval 1000*60*60*24*7 = 604800000 is computed in int
   * arithmetic and fits below 2147483647 before being added to the long.
   */
  private void checkWeeklyPrompt() {
    long currentTime = System.currentTimeMillis();
    long lastTime = TicketPreferences.getInstance().getLastPromptTime(NetManager.getUserId());
    long intervalTime = lastTime + 1000 * 60 * 60 * 24 * 7;
    L.i(LOG_TAG, "No Enter currentTime : " + currentTime + "; intervalTime :" + intervalTime);
    // Returns before writing any time when the service is unbound, so the check runs again from
    // onServiceConnected once binding completes.
    if (getAIDLService() == null) {
      L.i(LOG_TAG, "getAIDLService ==null lastTime :" + lastTime);
      return;
    }
    boolean isValid = TicketPreferences.getInstance().isValid(NetManager.getUserId());
    // A stored time of 0 or an invalid state asks at once and stores the current time; otherwise a
    // full week must pass since the stored time.
    if (lastTime == 0 || !isValid) {
      L.i(LOG_TAG, "lastTime :" + lastTime + "; isValid :" + isValid);
      requestTicketStatus();
      TicketPreferences.getInstance().setLastPromptTime(NetManager.getUserId(), System.currentTimeMillis());
    } else {
      if (currentTime >= intervalTime) {
        L.i(LOG_TAG, "In Enter currentTime : " + currentTime + "; intervalTime :" + intervalTime);
        requestTicketStatus();
        TicketPreferences.getInstance().setLastPromptTime(NetManager.getUserId(), System.currentTimeMillis());
      }
    }
  }

  /**
   * Builds a dialog that the back key cannot cancel; both the close icon and the confirm button
   * zero weixinShareTime, so the 180000 ms check fails on later resumes.
   */
  public void showWeixinShareDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = View.inflate(this, R.layout.dialog_alert_metting_weixin, null);
    builder.setView(view);
    builder.setCancelable(false);
    weixinDialog = builder.create();

    view.findViewById(R.id.dialog_close_iv).setOnClickListener(v -> {
        weixinShareTime = 0;
        weixinDialog.dismiss();
    });
    view.findViewById(R.id.btn_sure).setOnClickListener(v -> {
      weixinShareTime = 0;
      weixinDialog.dismiss();
    });
    weixinDialog.show();
    Window window = weixinDialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(R.drawable.bg_dialog);
      Display display = getWindowManager().getDefaultDisplay();
      WindowManager.LayoutParams lp = window.getAttributes();
      Point size = new Point();
      display.getSize(size);
      // Width is 76 percent of the display width, truncated: on a 1080 px wide display the dialog
      // is 820 px wide.
      lp.width = (int) (size.x * 0.76);
      window.setAttributes(lp);
    }
    // Clearing the source makes the NC20 check fail on every later resume even before the user
    // closes the dialog.
    fromSource = null;
  }

  /**
   * load news notification.
   */
  private void loadNewsUnread() {

    // Initializes DBManager if needed before the news helper is queried. A query exception is
    // logged and the previous unreadNewsCount is kept; updateNotificationBadges then runs either
    // way.
    userId = UserPreferences.getInstance().getUserId();
    L.i(LOG_TAG, "userId=" + userId + ", DBManager hasInited : "+ DBManager.hasInited());
    if (!DBManager.hasInited()) {
      DBManager.init(getApplicationContext());
    }
    if (databaseAccessor != null && databaseAccessor.getNewsDBHelper() != null) {
      try {
        unreadNewsCount = databaseAccessor.getNewsDBHelper().queryNewsMessageNoReadCount(false);
        refreshMenuBadge();
      } catch (Exception e) {
        L.i("queryNewsMessageNoReadCount exception" + e.getMessage());
      }
    }
    updateNotificationBadges();
  }

  /**
   * Resets the call count before recounting, so with no bound service tab 0 shows 0 instead of a
   * stale value.
   */
  private void updateNotificationBadges() {
    unreadCallCount = 0;
    updateCallRecordBadge();
    tabIndicator.updateNotification(this, 0, false, unreadCallCount);
    onRefreshTimer();
  }

  /**
   * The dialog is built once and reused; both the button and the close icon dismiss it while
   * allowing state loss. showNow adds the fragment synchronously, so getDialog() is usable right
   * after to block cancel by back key and outside touch.
   */
  private void showNotificationPermissionDialog() {
    if(permissionDialog == null){
      SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
      builder.setTitle(getString(R.string.string_get_notification_permission_title))
          .setContent(getString(R.string.string_get_notification_permission_content))
          .setButtonText(getString(R.string.string_open_notification_immediately))
          .setCancelable(false)
          .setShowClose(true)
          .setCallback(new SingleButtonDialog.OnDialogCallback() {
            @Override
            public void onButtonClicked(Button button) {

              if(permissionDialog != null && permissionDialog.isVisible()){
                permissionDialog.dismissAllowingStateLoss();
              }

              PermissionUtils.skipToNotificationSetting(MainActivity.this);

            }

            @Override
            public void onCloseClicked(ImageView imagView) {

              if(permissionDialog != null && permissionDialog.isVisible()){
                permissionDialog.dismissAllowingStateLoss();
              }
            }

          });

      permissionDialog = builder.build();
    }

    if (!permissionDialog.isVisible()) {
      permissionDialog.showNow(getSupportFragmentManager(), "NotificationDialog");
      permissionDialog.getDialog().setCancelable(false);
      permissionDialog.getDialog().setCanceledOnTouchOutside(false);
    }
  }

  public void checkAppUpdate() {
    AppUpgradeHelper.startUpgradeService(MainActivity.this, false, true, 0, null);
  }

  @Override
  protected void onStop() {
    super.onStop();
    isForeground = false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    L.i(LOG_TAG, "onNewIntent");
    super.onNewIntent(intent);
    setIntent(intent);
    clearNotification = getIntent().getBooleanExtra("clearNotification", false);
    roomNumber = getIntent().getStringExtra("roomNumber");
    roomPwd = getIntent().getStringExtra("roomPwd");
    virtualConferenceName = getIntent().getStringExtra("virtualConferenceName");
    topic = getIntent().getStringExtra("topic");
    quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
    autoVideoMute = getIntent().getStringExtra("autoVideoMute");
    autoAudioMute = getIntent().getStringExtra("autoAudioMute");
    String data = intent.getStringExtra(EXTRA_DATA_KEY);
    fromSource = getIntent().getStringExtra(EXTRA_INTENT_FROM);
    weixinShareTime = getIntent().getLongExtra(EXTRA_WEIXIN_SHARE_TIME, 0);
    clickedWeixin = getIntent().getBooleanExtra(EXTRA_CLICK_WEIXIN, false);

    if (data != null && data.equals("intent.nemo.bind.success")) {
      tabIndicator.onPageSelected(1);
    }

    if(roomNumber != null) {
      handler.postDelayed(makeCallRunnable, 2000);
    }else{
      // A new intent without a room cancels a call still waiting from an earlier intent.
      handler.removeCallbacks(makeCallRunnable);
    }

    linkId = getIntent().getStringExtra("key_link_Id");
    if (linkId != null) {
      // Posted without the 1000 ms delay used in onCreate.
      handler.post(pushLinkRunnable);
    }

    loadNewsUnread();

    if (StringUtils.isEmpty(fromSource) == false
        && fromSource.equals(EXTRA_INTENT_NC20)
        && clickedWeixin
        && weixinShareTime != 0) {
      long duration = System.currentTimeMillis() - weixinShareTime;
      if (duration < 3 * 60000) {
        if (weixinDialog != null && weixinDialog.isShowing()) {
          return;
        }
        showWeixinShareDialog();
      }
    }
  }

  /**
   * Initialize the tab titles and set up the ViewPager.
   */
  private void initViewPager() {
    L.i("MainActivity initView.");
    // Page order matters elsewhere: item 0 is cast to MainFragment in showMessageInMainFragment,
    // tab 0 carries the call badge, tab 2 the album badge, and tab 3 the ticket badge and a hidden
    // logo.
    String[] fragmentTag = new String[] {
            getResources().getString(R.string.conference_text),
            getResources().getString(R.string.tongxunllu),
            getResources().getString(R.string.jalrovik_file_page_tab_text), getResources()
      .getString(R.string.user_myself) };
    pagerAdapter = new MainFragmentAdapter(fragmentTag,
            getSupportFragmentManager(), this);
    ViewPager pager = findViewById(R.id.pager);
    pager.setAdapter(pagerAdapter);
    tabIndicator = findViewById(R.id.indicator);
    tabIndicator.setViewPager(pager);
    tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        currentTab = i;
        pagerAdapter.setCurrentPage(i);
        Fragment fragment = pagerAdapter.getItem(i);
        // Runs on every page selection, but the stored counter inside limits the actual system
        // request to one.
        requestIgnoreBatteryOptimization();

        if(fragment != null && getAIDLService() != null){
          try {
            getAIDLService().isLoggedIn();
          }catch (RemoteException e){
            e.printStackTrace();
          }
        }
        if (i == 3) {
          logoView.setVisibility(View.INVISIBLE);
        } else {
          logoView.setVisibility(View.VISIBLE);
        }
        // Selecting the MainFragment tab asks the service to hang up and then recounts call
        // records for the tab 0 badge.
        if (fragment instanceof MainFragment) {
          isContactTab = false;
          setSearchMenuVisible(false);
          setScanMenuVisible(true);
          try {
            if (getAIDLService() != null) {
              getAIDLService().hangUp();
            }
            updateNotificationBadges();
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        } else if (fragment instanceof MySelfFragment) {
          setSearchMenuVisible(false);
          setScanMenuVisible(false);
          isContactTab = false;
          MySelfFragment mySelfFragment = (MySelfFragment) fragment;
          mySelfFragment.setFrom("myTabFrom");
        } else if (fragment instanceof CircleAlbumListProxyFragment) {
          isContactTab = false;
          setSearchMenuVisible(false);
          setScanMenuVisible(false);
          CircleAlbumListProxyFragment circleAlbumListProxyFragment =
                  (CircleAlbumListProxyFragment) fragment;
          FamilyAlbumResult albumResult = circleAlbumListProxyFragment.getAlbumResult();
          if (albumResult != null) {
            try {
              getAIDLService().registerListener();
            } catch (RemoteException e) {
            }
            List<FamilyAlbum> familyAlbumMsgList = albumResult.albums;
            // The album read count is cleared only when exactly one album is listed, using that
            // album's device id.
            if (familyAlbumMsgList != null && familyAlbumMsgList.size() == 1) {
              try {
                getAIDLService().cleanAlbumReadCount(familyAlbumMsgList.get(0).getDeviceId());
                updateAlbumBadge();
              } catch (RemoteException e) {
                L.e("clean read count failed!", e);
              }
            }
          }
          circleAlbumListProxyFragment.refreshAlbums();
        } else if (fragment instanceof ContactFragment) {
          setScanMenuVisible(false);
          setSearchMenuVisible(true);
          isContactTab = true;
          updateAlbumBadge();
          ContactFragment contactFragment = (ContactFragment) fragment;
          contactFragment.refreshContacts();
          // isUserInEnterprise is assigned only in showPriceTicketsDialog, so until that has run
          // this branch treats the user as outside any enterprise and marks the contacts page as
          // visited.
          if (!isUserInEnterprise) {
            long userId = UserPreferences.getInstance().getUserId();
            if (!EnterprisePreferences2.getInstance().hasVisitedContacts(userId)) {
              EnterprisePreferences2.getInstance().setVisitedContacts(userId, true);
            }
          }
          onRefreshTimer();
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * Loads the brand logo URL from preferences when one is stored, otherwise the built-in drawable;
   * elevation 0 removes the toolbar shadow.
   */
  private void initActionBar() {
    L.i("MainActivity initActionBar.");
    Toolbar toolbar = findViewById(R.id.main_toolbar);
    ImageView logo = findViewById(R.id.main_logo_iv);
    setSupportActionBar(toolbar);
    String brandUrl = AppPreferences.getInstance().getBrandLogoUrl();
    L.i(LOG_TAG, "logo:" + brandUrl);
    if(StringUtils.isNotEmpty(brandUrl)){
      Glide.with(this)
              .load(brandUrl)
              .into(logo);
    }else {
      Glide.with(this)
              .load(R.drawable.ic_main_page)
              .into(logo);
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0);
    }
  }

  /**
   * On API 23 and later, when the app is not exempt from battery optimization, asks at most once,
   * counted under "askedTimes" in the "whiteList" preferences.
   */
  private void requestIgnoreBatteryOptimization() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      String packageName = getPackageName();
      boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
      if (!isIgnoring) {
        SharedPreferences sharedPreferences = getSharedPreferences("whiteList",
                Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt("askedTimes", 0);
        if(times < 1){
          Intent intent =
                  new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
          intent.setData(Uri.parse("package:" + packageName));
          // Starts the settings screen only if some activity handles the intent; the counter still
          // increments, so a device without that screen is not asked again.
          if (getPackageManager().queryIntentActivities(
                  intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivity(intent);
          }
          times++;
          sharedPreferences.edit().putInt("askedTimes", times).apply();
          L.i(LOG_TAG, "ask for white list times = " + times);
        } else {
          L.i(LOG_TAG, "ask for white list more than 1, "
                  + "do not do it again");
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // The items must be captured before refreshMenuBadge, which returns early while
    // notificationItem is null.
    notificationItem = menu.findItem(R.id.action_item_notification);
    searchItem = menu.findItem(R.id.action_item_search);
    addItem = menu.findItem(R.id.action_item_add);
    scanItem = menu.findItem(R.id.action_item_scan);
    refreshMenuBadge();
    if (currentTab == 0) {
      setScanMenuVisible(true);
    } else {
      setScanMenuVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The add item shows exactly when search is hidden; the notification item is hidden in both
   * cases. Before the menu exists the items are null and nothing changes.
   */
  public void setSearchMenuVisible(boolean value) {
    if (addItem != null) {
      addItem.setVisible(!value);
    }
    if (notificationItem != null) {
      notificationItem.setVisible(false);
    }
    if (searchItem != null) {
      searchItem.setVisible(value);
    }
  }

  /**
   * Scan and add are mutually exclusive here; the call does nothing until both items are captured
   * in onCreateOptionsMenu.
   */
  public void setScanMenuVisible(boolean isVisible) {
    if (scanItem != null && addItem != null) {
      if (isVisible) {
        scanItem.setVisible(true);
        addItem.setVisible(false);

      } else {
        scanItem.setVisible(false);
        addItem.setVisible(true);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    handleMenuItem(item);
    return true;
  }

  /**
   * The ids are distinct, so at most one branch acts. The add item opens the scanner directly,
   * while the scan item first asks for camera permission.
   */
  public void handleMenuItem(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_item_add) {
      L.i(LOG_TAG, "onclick scan");
      startActivity(new Intent(this, ScanQrCodeActivity.class));
      return;
    }

    if (id == R.id.action_item_notification) {
      startActivity(new Intent(MainActivity.this, MessageNewsActivity.class));
    }

    if (id == R.id.action_item_contact) {
      ((ViewPager) findViewById(R.id.pager)).setCurrentItem(1);
    }

    if (id == R.id.action_item_search) {
      Intent intent = new Intent(MainActivity.this, SearchEnterpriseContactActivity.class);
      startActivity(intent);
    }

    if (id == R.id.action_item_scan) {
      // A grant opens the scanner, a denial shows the camera and audio tip; a SecurityException
      // while starting shows the same tip.
      PermissionUtils.requestCameraPermission(this, false).subscribe((Boolean granted) -> {
        try {
          if (granted) {
            Intent intent = new Intent(this, ScanQrCodeActivity.class);
            startActivity(intent);
          } else {
            ToastUtils.show(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
          }
        } catch (SecurityException e) {
          e.printStackTrace();
          ToastUtils.show(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
        }
      });
    }
  }


  /**
   * Popup anchored top-end, 160 by 111 dp and 46 dp below the top. The invite row is hidden in
   * both branches, so the popup shows share and scan rows; scan dismisses only after the
   * permission answer.
   */
  private void showActionMoreDialog(View view) {
    final Dialog dialog = new Dialog(this, R.style.action_more_dialog);
    View contentView = getLayoutInflater().inflate(R.layout.dialog_action_more, null);
    int width = DisplayUtil.dp2px(this, 160);
    final LinearLayout share = contentView.findViewById(R.id.more_share);
    final LinearLayout invitedFriend = contentView.findViewById(R.id.invited);
    if (isContactTab) {
      invitedFriend.setVisibility(View.GONE);

    } else {
      invitedFriend.setVisibility(View.GONE);
    }
    int heightDp = 111;

    int height = DisplayUtil.dp2px(this, heightDp);
    share.setVisibility(View.VISIBLE);
    dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, height));
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.gravity = Gravity.END | Gravity.TOP;
    lp.y = DisplayUtil.dp2px(this, 46);
    dialogWindow.setAttributes(lp);

    contentView.findViewById(R.id.more_scan).setOnClickListener(v -> {

        L.i(LOG_TAG, "onclick scan");
        PermissionUtils.requestCameraPermission(this, false).subscribe((Boolean granted) -> {
          try {
            if (granted) {
              Intent intent = new Intent(this, ScanQrCodeActivity.class);
              startActivity(intent);
            } else {
              ToastUtils.show(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
            }
            if (dialog != null) {
              dialog.dismiss();
            }
          } catch (SecurityException e) {
            e.printStackTrace();
            ToastUtils.show(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });

    });
    share.setOnClickListener(v -> {
        L.i(LOG_TAG, "onclick share");
        Intent intent = new Intent(MainActivity.this, RecommendDownloadActivity.class);
        startActivity(intent);
        dialog.dismiss();
    });

    invitedFriend.setOnClickListener(v -> {
        if (actionMoreCallback != null) {
          actionMoreCallback.onInvite();
        }
        dialog.dismiss();
    });

    dialog.show();

  }

  /**
   * Returns the service's current profile, or null when the remote call throws.
   */
  public UserProfile getUserProfile() {
    try {
      return getAIDLService().getUserProfileCurrent();
    } catch (RemoteException e) {
    }
    return null;
  }

  private LoginResponse fetchLoginResponse() {
    try {
      return getAIDLService().getLoginResponseCurrent();
    } catch (RemoteException e) {
    }
    return null;
  }

  /**
   * Builds the intent with getInstance() as its context and passes the URL under
   * "webpageactivity.key.url".
   */
  private void openWebPage(String url) {
    Intent intent = new Intent(MainActivity.getInstance(), WebPageActivity.class);
    intent.putExtra("webpageactivity.key.url", url);
    startActivity(intent);
  }

  /**
   * Opens the advert URL only when the service is bound and returns a non-empty string.
   */
  private void openAdvertPage() {
    try {
      if (getAIDLService() != null) {
        String url = getAIDLService().getAdvertUrl();
        if (StringUtils.isNotEmpty(url)) {
          openWebPage(url);
        }
      }
    } catch (RemoteException e) {
      L.e("aidl exception", e);
    }
  }

  /**
   * Reads adapter item 0 as a MainFragment and shows the text there.
   */
  private void showMessageInMainFragment(String message) {
    mainFragment = (MainFragment) pagerAdapter.getItem(0);
    if (mainFragment != null) {
      mainFragment.showMessage(message);
    }
  }

  /**
   * Pushes the service's unread album count to tab 2; remote and other exceptions are logged and
   * the badge keeps its previous value.
   */
  public void updateAlbumBadge() {
    try {
      if (getAIDLService() != null) {
        long albumNotificationCount = getAIDLService().countUnreadFamilyAlbums();
        L.i(LOG_TAG, "countUnreadFamilyAlbums: " + albumNotificationCount);
        tabIndicator.updateNotification(this, 2, true, albumNotificationCount);
      }
    } catch (RemoteException e) {
      L.e("aidl exception", e);
    } catch (Exception e) {
      e.printStackTrace();
      L.e("loadAlbumNotifications exception", e);
    }
  }

  /**
   * Sums getHasRead over all records: values 1, 0 and 1 give 2. The result only updates
   * unreadCallCount; updateNotificationBadges pushes it to tab 0.
   */
  public void updateCallRecordBadge() {
    try {
      if (getAIDLService() != null) {
        List<CallRecord> callRecordList = getAIDLService().listCallRecords();
        int unreadCount = 0;
        for (CallRecord callRecord : callRecordList) {
          unreadCount = unreadCount + callRecord.getHasRead();
        }
        unreadCallCount = unreadCount;
      }
    } catch (RemoteException e) {
      L.e("aidl exception", e);
    } catch (Exception e) {
      e.printStackTrace();
      L.e("loadAlbumNotifications exception", e);
    }
  }

  public Promotion getPromotion() {
    try {
      if (getAIDLService() != null) {
        return getAIDLService().getPromotion();
      }
    } catch (RemoteException e) {
      L.e("aidl exception", e);
    }

    return null;
  }

  private void checkBrandGuide() {
    LoginInfoUtil.isUpdateBrandGuideShowed();
  }

  /**
   * Tab 3 shows 1 when a new brand version or new feature exists; otherwise 1 for an unread
   * promotion and 0 for none or a read one.
   */
  private void updateTicketBadge() {
    int hasRead = 0;
    if (brandGuidePrefs.hasNewVersion() || newFeatureUtils.hasNewFeature()) {
      hasRead = 1;
    }
    if(hasRead > 0){
      tabIndicator.updateNotification(this, 3, false, hasRead);
    }else{
      Promotion promotion = getPromotion();
      if(promotion != null && !promotion.isHasRead()){
        hasRead ++;
      }
      tabIndicator.updateNotification(this, 3, false, hasRead);
    }
  }

  /**
   * refresh counts.
   */
  private void refreshMenuBadge() {

    // badgeText is set only by updateMessageBadge, which nothing calls: the unread news count alone
    // decides the badge
    if (notificationItem == null) {
      return;
    }
    // Inflates a new badge view on every call and installs it as the action view of
    // notificationItem; because the action view replaces the item's own button, its icon carries
    // its own click listener to open MessageNewsActivity.
    LayoutInflater inflater = LayoutInflater.from(this);
    View contactView = inflater.inflate(R.layout.badge, null);
    RelativeLayout badge = contactView.findViewById(R.id.bage_layout);
    ImageView imageNotice = contactView.findViewById(R.id.image_notice);
    imageNotice.setImageDrawable(notificationItem.getIcon());
    imageNotice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, MessageNewsActivity.class);
        startActivity(intent);
      }
    });
    BadgeView messageBadge = new BadgeView(MainActivity.this, badge, false);
    messageBadge.setTextSize(10);
    messageBadge.setBadgeMargin(10);
    messageBadge.setGravity(Gravity.RIGHT | Gravity.TOP);
    messageBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
    // A count of 0 hides the badge; any other value is shown as text without a cap.
    if (unreadNewsCount == 0) {
      messageBadge.hide();
    } else {
      messageBadge.setText("" + unreadNewsCount);
      messageBadge.show();
    }
    if (notificationItem != null) {
      notificationItem.setActionView(contactView);
    }
  }

  // 更新Message角标
  private void updateMessageBadge(List<UnitedMessage> messages) {
    // Counts notifications of the five request types and every scheduled meeting entry; other
    // notification types are not counted.
    int unreadCount = 0;
    if (messages != null && messages.size() > 0) {
      for (UnitedMessage unitedMessage : messages) {
        if (unitedMessage.getNotification() != null) {
          Notification notification = unitedMessage.getNotification();
          if ("FRIEND_REQ".equals(notification.getType())
              || "NEMO_REQ".equals(notification.getType())
              || "NEMO_REQ_FINISHED".equals(notification.getType())
              || "FRIEND_REQ_FINISHED".equals(notification.getType())
              || "MEMBER_REQ_FINISHED".equals(notification.getType())) {
            unreadCount++;
          }
        } else if (unitedMessage.getScheduledMeeting() != null) {
          unreadCount++;
        }
      }
    }
    int count = unreadCount > MAX_BADGE_COUNT ? MAX_BADGE_COUNT : unreadCount;
    if (count >= 0) {
      badgeText = String.valueOf(count);
    }
    refreshMenuBadge();
  }

  @Override
  protected void onServiceConnected(IServiceAIDL service) {
    super.onServiceConnected(service);

    L.i("MNAY", "onServiceConnected");
    AppUpgradeHelper.startUpgradeService(MainActivity.this, false, false, 0, null);
    userProfile = getUserProfile();
    loginResponse = fetchLoginResponse();
    syncEnterpriseInfo();
    openAdvertPage();
    checkNetworkState();
    updateAlbumBadge();
    updateCallRecordBadge();
    updateTicketBadge();
    updateDeskTopBadge();
    reportTimeline();
    if (clearNotification) {
      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    updatePushToken();

    // When the intent carries "service-type", builds an accept report for a call push and logs it
    // as JSON, then initializes HttpClient with the server host and its hash.
    if(getIntent().getStringExtra("service-type")!=null){
      try {
        UserDevice userDevice = getAIDLService().getUserDevice();
        PushReportEvent pushReportEvent = new PushReportEvent();
        pushReportEvent.setDeviceId(userDevice.getId());
        pushReportEvent.setAction("accept");
        pushReportEvent.setMsgId("");
        pushReportEvent.setMsgType("call");
        pushReportEvent.setCollection("notification_push");
        pushReportEvent.setToken(getIntent().getStringExtra("token"));
        pushReportEvent.setDeviceType("android");
        L.i(LOG_TAG, JsonUtils.toJson(pushReportEvent));
        String host = NetManager.getInstance().getServerHost();
        HttpClient.getInstance().init(host, HashUtils.hash(host));
      } catch (RemoteException e) {
        e.printStackTrace();
      }

    }
    // The dialog receives the service before showLayerOperation can display it.
    layerDialog.setServiceAIDL(service);
    showLayerOperation();
    loadNewsUnread();
    registerUserProfile();
    registerDevice();
    checkWeeklyPrompt();
  }

  /**
   * Sends the fetched profile id, or the NetManager user id when no profile was fetched.
   */
  private void registerDevice() {
    if (getAIDLService() != null) {
      try {
        if (userProfile != null) {
          long userProfileId = userProfile.getId();
          getAIDLService().selectItem(userProfileId);
        } else {
          getAIDLService().selectItem(NetManager.getUserId());
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A login response without a profile sends nothing; only a missing login response falls back to
   * the NetManager user id.
   */
  private void registerUserProfile() {
    if (getAIDLService() != null) {
      try {
        if (loginResponse != null) {
          if(loginResponse.getUserProfile() != null) {
            long loginUserId = loginResponse.getUserProfile().getId();
            getAIDLService().setItemId(loginUserId);
          }
        } else {
          getAIDLService().setItemId(NetManager.getUserId());
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Resets the stored ticket state, then sends the current user id to the service; ticket answers
   * return through MessageHandler.
   */
  private void requestTicketStatus() {
    TicketPreferences.getInstance().reset();
    if (getAIDLService() != null) {
      try {
        userId = NetManager.getUserId();
        L.i(LOG_TAG, "isShowTicketsDialog api userId :" + userId);
        getAIDLService().deleteItem(userId);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs only when isLoggedOut() returns false and the database holds a login response. The local
   * loginResponse shadows the field, so the field set in onServiceConnected stays as it was.
   */
  private void syncEnterpriseInfo() {
    if (getAIDLService() != null) {
      boolean loggedOut = false;
      LoginResponse loginResponse = null;
      try {
        loggedOut = getAIDLService().isLoggedOut();
        loginResponse = databaseAccessor.getLoginResponse();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      if (!loggedOut && loginResponse != null) {
          L.i("MainActivity is UserInEnterprise:" + loginResponse.getUserInEnterprise());
          if(loginResponse.getUserProfile() != null) {
            EnterprisePreferences2.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId(),
                  loginResponse.getUserInEnterprise());
            UserPreferences.getInstance().setUserId(loginResponse.getUserProfile().getId());
          }
      }
    }
  }

  /**
   * Sends the push token only when the service reports a device and the token is non-empty.
   */
  private void updatePushToken(){
    if (getAIDLService() != null) {
      try {
        if ( getAIDLService().getUserDevice()!= null
                && !StringUtils.isEmpty(PushManager.getInstance().getPushToken())) {
          L.i(LOG_TAG, "updatePushToken : " + PushManager.getInstance().getPushToken() + ", manufacturer : "
                  + PushManager.getInstance().getManufacturer());
          getAIDLService().updatePushToken(PushManager.getInstance().getPushToken(),
                  getAIDLService().getUserDevice().getId());
        }
      } catch (RemoteException e) {
      }
    }
  }

  private void updateDeskTopBadge() {
    if (getAIDLService() == null) {
      return;
    }
    try {
      getAIDLService().updateDesktopBadge();
    } catch (RemoteException e) {
      L.e("service updateDeskTopBadge error", e);
    }
  }

  /**
   * Shows a toast when the current network is mobile; a RemoteException is silently ignored.
   */
  private void checkNetworkState() {
    if (getAIDLService() == null) {
      return;
    }
    try {
      NetworkState networkState = getAIDLService().getNetworkState();
      if (networkState != null && networkState.getType() == NetworkState.NetworkType.MOBILE) {
        ToastUtils.show(this,R.string.network_switch_mobile);
      }
    } catch (RemoteException e) {
    }
  }

  /**
   * Sends the stored timeline for the current user to the service.
   */
  private void reportTimeline() {
    if (getAIDLService() == null) {
      return;
    }
    userId = UserPreferences.getInstance().getUserId();
    String timeline = UserPreferences.getInstance().getTimeline(userId);
    L.i("MainActivity timeline:" + timeline);
    try {
      getAIDLService().updateTimeline(userId, timeline);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each call wraps a new MessageHandler bound to this activity in a new Messenger.
   */
  @Override
  protected Messenger getMessenger() {
    return new Messenger(new MainActivity.MessageHandler(this));
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * The body is empty and does not call super, so no view or fragment state goes into outState.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  /**
   * 被踢出登陆
   */
  protected void kickOutToLogin(int message) {
    try {
      if (getAIDLService() != null) {
        getAIDLService().updateUserKickedOutPrompt(null);
      }
    } catch (RemoteException e) {
      L.e("updateUserKickedOutPrompt error: "+e);
    }
    Intent intent = new Intent(this, LoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("kicked_out_alert", getResources().getString(message));
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startActivity(startMain);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      onBackPressed();
      return false;
    } else {
      return pagerAdapter.onKeyDown(keyCode, keyEvent);
    }
  }

  /**
   * Runs only when no call is connected. The prompt shows when unread and now lies in [start,
   * expire): with start 1000 and expire 2000, now 1500 shows it, now 2000 does not.
   */
  public void showLayerOperation() {
    boolean hasCall = false;
    try {
      hasCall = getAIDLService().isConnected();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    if (!hasCall) {
      try {
        layerOperation = getAIDLService().getLayerOperation();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      if (layerOperation != null) {
        layerDialog.setLayerOperation(layerOperation);
        long now = System.currentTimeMillis();

        long startTime = layerOperation.getStartTime();
        long expireTime = layerOperation.getExpireTime();
        if (!layerOperation.isHasRead() && startTime <= now && expireTime > now) {
          showLayerOperationDialog(layerOperation.getImage1());
        }
      }
    }
  }

  /**
   * Skipped during a connected call; start and end are formatted as HH:mm and joined with " ~ "
   * below the title.
   */
  private void showScheduledMeetingReminder(Message message) {
    ScheduledMeeting meeting = (ScheduledMeeting) message.obj;
    if (meeting != null) {
      boolean isBusy = false;
      try {
        isBusy = getAIDLService().isConnected();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      if (!isBusy) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String startTime = sdf.format(meeting.getStartTime());
        String endTime = sdf.format(meeting.getEndTime());
        String title = getString(R.string.scheduled_meeting_remind_txt) + "\n" + meeting.getTitle();
        String content = title + "\n" + startTime + " ~ " + endTime;

        NemoPromptDialog.newInstance(
            getSupportFragmentManager(), null, null, getString(R.string.dialog_alert_title), content,
            R.string.sure, 0);
      }
    }
  }

  /**
   * Registers this activity as listener before showing; both callbacks have empty bodies.
   */
  private void showLayerOperationDialog(String imageUrl) {
    layerDialog.setActionListener(this);
    layerDialog.showDialog(imageUrl);
  }

  @Override
  public void onGoAway() {
  }

  @Override
  public void onDisappear() {
  }

  private void refreshWeeklyPrompt() {
    checkWeeklyPrompt();
  }

  /**
   * A null response leaves the stored voucher and gift flags unchanged.
   */
  private void onTicketEnterSuccess(RestResponse response) {
    if (response != null) {
      ReminderPreferences.getInstance().setVoucherUser(NetManager.getUserId(), response.isVoucherUser());
      AppPreferences2.getInstance().setGiftPermission(NetManager.getUserId(), response.isGiftPermissions());
      L.i(LOG_TAG, "ticketEnterSuccess  isVoucherUser :" + response.isVoucherUser()
          + "giftPermission :" + response.isGiftPermissions());
    }
  }

  private void onTicketEnterFail(Object obj) {
    L.i(LOG_TAG, "ticketEnterFail");
    ReminderPreferences.getInstance().setVoucherUser(NetManager.getUserId(), false);
  }

  /**
   * A valid answer stores amount and list, registers the device and shows the dialog. A null or
   * invalid answer marks the user invalid and dismisses a visible dialog, so the next
   * checkWeeklyPrompt asks again at once.
   */
  private void onPriceTicketSuccess(TicketsBean tickets) {
    if (tickets != null) {
      L.i(LOG_TAG, "priceTicketSuccess" + tickets.isValid());
      TicketPreferences.getInstance().setValid(NetManager.getUserId(), tickets.isValid());
      if (tickets.isValid()) {
        int amount = tickets.getMoneyAmount();
        List<TicketsBean.ReceiveLastItemListBean> ticketList = tickets.getReceiveLastItemList();
        TicketPreferences.getInstance().setMoneyAmount(amount);
        TicketPreferences.getInstance().setTicketList(ticketList);
        registerDevice();
        showPriceTicketsDialog();
      } else {
        if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
          priceTicketsDialog.dismissAllowingStateLoss();
        }
      }
    } else {
      TicketPreferences.getInstance().setValid(NetManager.getUserId(), false);
      if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
        priceTicketsDialog.dismissAllowingStateLoss();
      }
    }
  }

  private void onPriceTicketFail() {
    L.i(LOG_TAG, "priceTicketFail");
    TicketPreferences.getInstance().setValid(NetManager.getUserId(), false);
    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
      priceTicketsDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * Enterprise state and URL settings are reread on every call. The dialog is built once, so price
   * image and ticket list are set only then, and the callback keeps the isGiftPermission value
   * from that first build.
   */
  private void showPriceTicketsDialog() {
    isUserInEnterprise = EnterprisePreferences2.getInstance().isUserInEnterprise(NetManager.getUserId());
    enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(NetManager.getUserId());
    urlBean = AppPreferences2.getInstance().getUrlBean();
    boolean isGiftPermission = AppPreferences2.getInstance().hasGiftPermission(NetManager.getUserId());
    L.i(LOG_TAG, "isUserInEnterprise :" + isUserInEnterprise + "enterpriseId :" + enterpriseId
        + "isGiftPermission :" + isGiftPermission + "urlBean :" + urlBean);
    int price = TicketPreferences.getInstance().getMoneyAmount();
    List<TicketsBean.ReceiveLastItemListBean> ticketList = TicketPreferences.getInstance().getTicketList();
    if (priceTicketsDialog == null) {
      priceTicketsDialog = new PriceTicketsDialog.Builder().build();
      PriceTicketsDialog.Builder builder = priceTicketsDialog.getBuilder();
      // No enterprise or an empty enterprise id selects the create-company title and button;
      // otherwise the tickets title and use-now button.
      if (!isUserInEnterprise || (StringUtils.isEmpty(enterpriseId) == true)) {
        builder.setTitle(getString(R.string.string_use_for_company));
        builder.setButtonText(getString(R.string.string_now_create_company));
      } else {
        builder.setTitle(getString(R.string.action_tickets));
        builder.setButtonText(getString(R.string.string_now_use));
      }
      // Only amounts 480 and 360 have images; any other amount leaves the image unset.
      if (price == 480) {
        builder.setPriceImage(R.drawable.price_480);
      } else if (price == 360) {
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

          if (isUserInEnterprise == false || (StringUtils.isEmpty(enterpriseId) == true)) {
            Intent intent = new Intent(MainActivity.this, CreateEnterpriseActivity.class);
            intent.putExtra(EXTRA_INTENT_FROM, "flag_intent_tickets");
            startActivity(intent);
          } else {
            if (urlBean != null) {
              // The voucher URL carries the security key, user id, display name, walletLevel=0 and
              // the gift flag, using loginResponse and userProfile from onServiceConnected.
              String url = urlBean.getAppVoucherUrl()
                  + "?securityKey=" + loginResponse.getSecurityKey()
                  + "&userId=" + userProfile.getId()
                  + "&userName=" + userProfile.getDisplayName()
                  + "&walletLevel=0"
                  + "&present=" + isGiftPermission;

              Intent intent = new Intent(MainActivity.this, WebPageActivity.class);
              intent.putExtra("webpageactivity.key.url", url);
              startActivity(intent);
            }
          }
        }

        @Override
        public void onCloseClicked(ImageView imageView) {
          if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
            priceTicketsDialog.dismissAllowingStateLoss();
          }
        }
      });
    }
    // isVisible stays false until the dialog's window is drawn, so a second answer in the same
    // frame would add the fragment twice
    if (!priceTicketsDialog.isAdded()) {
      PriceTicketsDialog.Builder builder = priceTicketsDialog.getBuilder();
      if (!isUserInEnterprise || (StringUtils.isEmpty(enterpriseId) == true)) {
        builder.setTitle(getString(R.string.string_use_for_company));
        builder.setButtonText(getString(R.string.string_now_create_company));
      } else {
        builder.setTitle(getString(R.string.action_tickets));
        builder.setButtonText(getString(R.string.string_now_use));
      }
      priceTicketsDialog.showNow(getSupportFragmentManager(), "priceTicketDialog");
      priceTicketsDialog.getDialog().setCancelable(false);
      priceTicketsDialog.getDialog().setCanceledOnTouchOutside(false);
    }
  }

  private void onNewsRefresh(Message message) {
    loadNewsUnread();
  }

  public void showQuestionnaire(Message message) {
    // The answer is read from message.obj; the URL is built only when the dialog callback fires.
    final PublicAnswerResponse answer = (PublicAnswerResponse) message.obj;

    DialogUtil.showAnswerResultDialog(this, new DialogUtil.DialogCallBack() {
      @Override public void callBack() {
        String questionnaireUrl = answer.getWebViewUrl();
        StringBuffer url = new StringBuffer();
        url.append(questionnaireUrl);
        url.append("?");
        url.append("questionnaireId=" + answer.getQuestionnaireId());
        url.append("&h=" + NetManager.getHost());
        url.append("&uid=" + databaseAccessor.getLoginUser().getId());
        url.append("&sk=" + ApiManager.getSecurityKey());
        url.append("&deviceId=" + databaseAccessor.getLoginDevice().getId());
        url.append("&deviceType=" + DeviceType.SOFT.getValue());
        url.append("&direction=" + "vertical");
        url.append("&locale=" + LocaleUtil.getLocale());
        // the url carries the security key, so only the questionnaire id is logged
        L.i(LOG_TAG, "startQuestion:questionnaireId=" + answer.getQuestionnaireId());
        openQuestionnaire(url.toString());
      }
    });
  }

  /**
   * The dialog is built once; the close listener is set again on every call before the URL loads.
   */
  private void openQuestionnaire(String url) {
    if (questionDialog == null) {
      questionDialog = new QuestionAlertDialog(this).builderWeb();
    }
    questionDialog.setCloseButton(new View.OnClickListener() {
      @Override public void onClick(View v) {
        questionDialog.dismiss();
      }
    }).loadUrl(url).show();
  }

  private void onVoteStart(Message message) {
    VoteStartResponse vote = (VoteStartResponse) message.obj;
    if (vote != null && vote.getVoteType() == SignPresenter.VOTE_TYPE_SIGN) {
      vote.getConferenceNo();
      vote.getDuration();
      vote.getConferenceNo();
    }
  }
  /**
   * Tags the saved record's remote URL through the service; an unbound service skips it.
   */
  private void updateRemoteUrl(CallRecord callRecord) {
    if (getAIDLService() == null) {
      return;
    }
    try {
      getAIDLService().updateRemoteUrlTag(callRecord.getRemoteUrl(),"TAG_REMOTEURL");
    } catch (RemoteException e) {
      L.e("service updateDeskTopBadge error", e);
    }
  }

  public void setActionMoreCallback(ActionMoreCallback callback){
    actionMoreCallback = callback;
  }

  public interface ActionMoreCallback{
    void onInvite();
  }

  private void onRefreshTimer() {
  }

  /**
   * Registered in onCreate for the package-prefixed action; the matching check shows the
   * floating-window permission dialog.
   */
  class FloatPermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if ((getPackageName() + ".ACTION_REQUEST_FLOAT_PERMISSION").equals(intent.getAction())) {
        FloatWindowManager.showRequestPermissionDialog(MainActivity.this);
      }
    }
  }

  /**
   * Receives messages for the Messenger from getMessenger and forwards them with the activity
   * reference to dispatch.
   */
  private static final class MessageHandler extends SafeHandler<MainActivity> {
    private MessageHandler(MainActivity reference ) {
      super(reference);
    }

    @Override
    public void handleMessage(MainActivity reference, Message msg) {
      dispatch(reference, msg);

    }

    /**
     * An if/else chain on msg.what in which the first match wins; unmatched codes are ignored.
     */
    public void dispatch(MainActivity activity, Message msg) {
      if (Msg.Business.BS_FAMILY_ALBUM_STATUS_CHANGE == msg.what
          || Msg.Business.BS_ADD_RECORD_TO_ALBUM == msg.what
          || Msg.Business.BS_ADD_FAVORITE_VOD_RESPONSE == msg.what
          || Msg.Business.BS_REMOVE_FAVORITE_VOD == msg.what
          || Msg.Business.BS_NEMO_ALBUM_LOADED == msg.what
          || Msg.Business.BS_DELETE_ALBUM_FROM_NEMO == msg.what) {

        activity.updateAlbumBadge();
      } else if (Msg.Business.BS_PROMOTION_RESPONSE == msg.what
          || Msg.Business.BS_RECEIVE_NEW_PROMOTION == msg.what
          || Msg.Business.BS_UPDATE_PROMOTION_TO_READ == msg.what
          || Msg.Business.BS_STOP_PROMOTION == msg.what) {

        activity.updateTicketBadge();
      } else if (Msg.Business.BS_SCHEDULED_MEETING_NOTIFY == msg.what) {
        activity.showMessageInMainFragment((String) msg.obj);
      } else if (Msg.Business.BS_REAL_NOTIFICATION == msg.what) {
        activity.openAdvertPage();
      } else if (Msg.Push.WS_KICKED_OUT == msg.what) {
        activity.kickOutToLogin(msg.arg1);
      } else if (Msg.Network.NW_SWITCH_TO_MOBILE == msg.what) {
        if(isForeground) {
          ToastUtils.show(activity,R.string.network_switch_mobile);
        }
      } else if (Msg.Business.BS_CMR_VOD_ADDED == msg.what
          || Msg.Business.BS_CMR_VOD_REMOVED == msg.what
          || Msg.Business.BS_CMR_VOD_RESPONSE == msg.what
          || Msg.Business.BS_DELETE_CMR_VOD_RESULT == msg.what
          || Msg.Business.BS_CMR_VOD_STATUS_CHANGE == msg.what
          || Msg.Business.BS_CLEAR_CMR_VOD == msg.what) {
        activity.updateAlbumBadge();
      } else if (Msg.Business.BS_LAYER_OPERATION_RESPONSE == msg.what) {
        // Shows the layer operation only when arg1 is 200.
        if (msg.arg1 == 200) {
          activity.showLayerOperation();
        }
      }  else if (Msg.Business.BS_CLIENT_HAS_NEW_VERSION  == msg.what
          || Msg.Business.BS_UPDATE_NEW_FEATURE  == msg.what) {
        activity.updateTicketBadge();
      } else if (msg.what == Msg.Business.BS_GET_ADVERT_URL_RESPONSE) {
        // Opens the advert page only for arg1 200 with a String payload.
        if (msg.arg1 == 200 && msg.obj instanceof String) {
          String url = (String) msg.obj;
          if (url != null) {
            L.i("MainActivity", "MainActivity get advert url " + url);
            activity.openWebPage(url);
          }
        }
      }else if (Msg.Business.BS_SAVE_RECORD_RESPONSE == msg.what) {
        // Tags the remote URL, then recounts call records into unreadCallCount.
        activity.updateRemoteUrl((CallRecord) msg.obj);
        activity.updateCallRecordBadge();
      } else if (Msg.Business.BS_SCHEDULED_MEETING_REMINDER == msg.what) {
        activity.showScheduledMeetingReminder(msg);
      } else if (Msg.Business.BS_VOTE_START == msg.what) {
        activity.onVoteStart(msg);
      } else if (Msg.Business.BS_PUBLIC_ANSWER == msg.what) {
        // ignored
      } else if (Msg.Business.BS_UPDATE_NOTICE_NEWS_MESSAGE == msg.what) {
        activity.onNewsRefresh(msg);
      } else if (msg.what == Msg.Business.BS_NOTICE_NEWS_MESSAGE) {
        activity.onNewsRefresh(msg);
      } else if (msg.what == Msg.Business.BS_DELETE_ENTERPRIS) {
        activity.syncEnterpriseInfo();
      } else if(msg.what == Msg.Business.BS_ADD_ENTERPRISE) {
        activity.syncEnterpriseInfo();
      } else if(msg.what == Msg.Business.BS_TICKETS_ENTER_SUCCESS) {
        // A payload that is not a RestResponse passes null, which leaves the stored flags
        // unchanged.
        if (msg.obj instanceof RestResponse) {
          activity.onTicketEnterSuccess((RestResponse) msg.obj);
        } else {
          activity.onTicketEnterSuccess(null);
        }
      } else if (msg.what == Msg.Business.BS_TICKETS_ENTER_FAIL) {
        activity.onTicketEnterFail(msg.obj);
      } else if (msg.what == Msg.Business.BS_PRICE_TICKETS_INFO_SUCCESS) {
        // A payload that is not a TicketsBean passes null, which marks the user invalid and
        // dismisses a visible dialog.
        if (msg.obj instanceof TicketsBean) {
          activity.onPriceTicketSuccess((TicketsBean) msg.obj);
        } else {
          activity.onPriceTicketSuccess(null);
        }
      } else if (msg.what == Msg.Business.BS_PRICE_TICKETS_INFO_FAIL) {
        activity.onPriceTicketFail();
      } else if (msg.what == Msg.Business.BS_TICKETS_NEWS_MESSAGE) {
        activity.refreshWeeklyPrompt();
      }
    }

  }
}
