/*
 * Builds the settings screen. onCreate wires each row to open a web page, another activity, the
 * store listing or a call dialog, and adds hidden gestures on the logo and the feedback row.
 * onViewAndServiceReady runs once the remote service handle is available; it creates the log
 * uploader and sets the new-feature dot. A tap on the version row starts an upgrade check and
 * records a flag and a time, and onMessage reads both when the upgrade reply arrives to decide
 * whether to show an up-to-date toast and when. The same service handle is told when the
 * new-feature notice has been read.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.utils.AudioConfigUtil;
import android.utils.LocaleUtil;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.IServiceAIDL;

import com.valvirex.android.BuildConfig;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.BrandGuidePreferences;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.view.BadgeView;
import com.valvirex.shared.Msg;
import com.baidu.location.BDLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.net.manager.NetManager;

public class SettingActivity extends BaseMobileActivity {

    private LinearLayout mSettingVersionLayout;
    private LinearLayout mDebugLayout;
    private BrandGuidePreferences mVersionPrefs;
    /**
     * Assigned only in onViewAndServiceReady, so the logo hold gesture needs that callback to have
     * run first.
     */
    private UploadLogUtil uploadLogUtil;
    private ImageView mNewFeatureRedtipView;
    /**
     * Set by a tap on the version row and cleared in onMessage once the up-to-date toast is shown,
     * so upgrade replies the user did not ask for stay silent.
     */
    private boolean isShowNoNewVersionHint = false;
    /**
     * Time of the last version-row tap in milliseconds, compared in onMessage against a 2000 ms
     * window.
     */
    private long clickCheckTime;
    private NewFeatureUtils newFeatureUtils;

    /**
     * Refreshed each time the phone dialog opens and read later by that dialog's dial button.
     */
    private String phoneStr;

    public static final String USER_GUIDE_URL = "http://help.example/xiazaizhongxin.html?tdsourcetag=s_pcqq_aiomsg";
    private String policyUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created here on the main thread; the feedback-row hold gesture posts audioCfgRunnable on
        // it and removes it again.
        mHandler = new Handler();

        findViewById(R.id.action_vote).setVisibility(View.GONE);

        findViewById(R.id.ll_copyright).setVisibility(View.GONE);

        mVersionPrefs = new BrandGuidePreferences(this);

        newFeatureUtils = new NewFeatureUtils(this);

        setTitle(R.string.setting_label);

        mNewFeatureRedtipView = findViewById(R.id.newfeature_redtip);

        // Holding the logo for more than 5 seconds uploads the logs.
        findViewById(R.id.nemo_logo).setOnTouchListener(new View.OnTouchListener() {

            // Time of the last ACTION_DOWN on the logo, kept by this listener instance.
            long then = 0l;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // Every branch returns false, so the view still handles the event and the
                // long-click listener below can fire.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                    return false;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    // Example: down at 1000 ms and up at 6500 ms gives 5500 > 5000, so the zipped
                    // logs upload; a hold of exactly 5000 ms does not.
                    if (now - then > 5000) {
                        uploadLogUtil.startZipUploadLogs("Android_feedback_" + VersionUtil.getVersionName(SettingActivity.this));
                        return false;
                    }
                }
                return false;
            }
        });

        // Returning true consumes the long click after the toast, which joins a fixed label with
        // H5PageManager's current version.
        findViewById(R.id.nemo_logo).setOnLongClickListener(v -> {
            L.i("on logo long clicked");
            ToastUtils.show(SettingActivity.this, "\u5f53\u524dh5\u9875\u9762\u7248\u672c\u53f7\uff1a" + H5PageManager.getInstance().getCurrentVersion(), Toast.LENGTH_SHORT);
            return true;
        });

        // Starts the upgrade service once when the screen opens; the version-row tap calls it
        // again with the third argument set to true.
        AppUpgradeHelper.startUpgradeService(this,false,false,0,null);
        findViewById(R.id.layout_newfeature).setOnClickListener(v -> {
            // Clears the red dot and marks the feature read before the page opens.
            updateNewfeature2Read();
            String url = NetManager.getInstance().getNewFeatureUrl();
            Intent intent = new Intent(this, WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", url);
            intent.putExtra("webpageactivity.key.title", getString(R.string.newfeature));
            startActivity(intent);
        });

        findViewById(R.id.layout_service_phone).setOnClickListener(view -> alertServicePhone());

        findViewById(R.id.layout_service_vidoe).setOnClickListener(view ->  alertServiceVideo());

        findViewById(R.id.layout_live_service).setOnClickListener(v -> {

            String appName = VersionUtil.getVersionName(getApplicationContext());
            // Reads the last location held by the shared location manager and turns each
            // coordinate into text with Double.toString; for example, 116.4 becomes "116.4" in the
            // live-service URL.
            BDLocation bdLocation = BaiduLocationManager.instance().getBdLocation();
            String longitude = Double.toString(bdLocation.getLongitude());
            String latitude = Double.toString(bdLocation.getLatitude());
            String url = NetManager.getInstance().getLiveServiceUrl(longitude, latitude, appName);

            Intent intent = new Intent(this, WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", url);
            startActivity(intent);
        });


        findViewById(R.id.action_item_faq).setOnClickListener(view -> {

            Intent intent = new Intent(SettingActivity.this, WebBusinessActivity.class);
            intent.putExtra("web_business_url", SettingActivity.USER_GUIDE_URL);
            intent.putExtra("web_business_title", getString(R.string.nemo_faq));
            startActivity(intent);
        });

        findViewById(R.id.action_recommend_download).setOnClickListener(view -> {
            Intent intent = new Intent(SettingActivity.this, RecommendDownloadActivity.class);
            startActivity(intent);
        });


        findViewById(R.id.action_vote).setOnClickListener(view -> {
            AnalyticsTracker.onEvent(SettingActivity.this, "about_page_rate");
            goToMarket();
        });

        mDebugLayout = findViewById(R.id.layout_profile_debug);
        mDebugLayout.setVisibility(View.GONE);

        mDebugLayout.setOnClickListener(view -> {
            Intent it = new Intent(SettingActivity.this, SettingDebuggingActivity.class);
            startActivity(it);
        });

        findViewById(R.id.settting_service_lisence).setOnClickListener(view -> startWebPager(NetManager.getInstance().getServiceLicenseUrl()));

        initPolicy();

        findViewById(R.id.settting_nemo_web).setOnClickListener(view -> startWebPager(NetManager.getInstance().getNemoWebUrl()));

        findViewById(R.id.setting_layout_feedback).setOnClickListener(view -> {
            Intent it = new Intent(SettingActivity.this, FeedbackActivity.class);
            startActivity(it);
        });

        // Holding the feedback item for 2 seconds opens the audio AEC config.
        findViewById(R.id.setting_layout_feedback).setOnTouchListener(new View.OnTouchListener() {
            long then = 0l;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                    // ACTION_DOWN schedules the audio config 2000 ms later, and an early release
                    // cancels it.
                    mHandler.postDelayed(audioCfgRunnable, 2000);
                    return false;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    // Example: down at 0 and up at 1500 ms is under 2000, so the pending runnable
                    // is removed and the click opens feedback. Up at 2300 ms means the runnable
                    // already ran, and returning true consumes the ACTION_UP so the click listener
                    // does not fire.
                    if (now - then < 2000) {
                        mHandler.removeCallbacks(audioCfgRunnable);
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });

        mSettingVersionLayout = findViewById(R.id.setting_version_layout);

        mSettingVersionLayout.setOnClickListener(v -> {
            // Arms the hint and stamps the tap time before the check starts, so onMessage can
            // match the reply to this tap.
            isShowNoNewVersionHint = true;
            clickCheckTime = System.currentTimeMillis();
            ToastUtils.show(SettingActivity.this, R.string.string_chekc_new_version_hint, Toast.LENGTH_SHORT);
            // Clears the stored new-version flag; onMessage shows the hint only while that flag is
            // still false when the reply arrives.
            mVersionPrefs.setHasNewVersion(false);
            AppUpgradeHelper.startUpgradeService(this,false,true,0,null);
            L.i("sync h5 page by click new version clicked");
        });

        TextView tv = findViewById(R.id.setting_version_current);
        // When the stored flag reports a newer version, the status text is emptied and a centred
        // NEW badge is drawn over it instead.
        if (mVersionPrefs.hasNewVersion()) {
            tv.setText("");
            BadgeView badge = new BadgeView(this, tv, false);
            badge.setText("NEW");
            badge.setBadgePosition(BadgeView.POSITION_CENTER);
            badge.show();

        } else {
            tv.setText(R.string.string_version_newest);
        }

        String versionName = VersionUtil.getVersionName(this);
        TextView tvVersion = findViewById(R.id.setting_version_label);
        tvVersion.setText(getString(R.string.string_nemo_at_home, versionName));

        String phone = NetManager.getInstance().getServicePhone();
        // The flavor named here always shows a fixed number. Other builds show the server's phone
        // only when LocaleUtil.isEmpty rejects it; otherwise the layout's text stays.
        if("rflink".equals(BuildConfig.FLAVOR)) {
            ((TextView) findViewById(R.id.service_number_text)).setText("010-5550-0100");
        } else if (!LocaleUtil.isEmpty(phone)) {
            ((TextView) findViewById(R.id.service_number_text)).setText(phone);
        }
    }

    /**
     * Opens this package's store listing through a market URI; if no app handles it, the exception
     * is printed and nothing else happens.
     */
    private void goToMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    private void checkInstallApkPermission() {
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(android.Manifest.permission.REQUEST_INSTALL_PACKAGES)
            .subscribe(granted -> {

                if(granted) {
                    return;
                }
            });
    }

    /**
     * The privacy row and its divider are hidden only when the server returns null; an empty
     * string still shows them. The click handler reads the policyUri field that is set here.
     */
    private void initPolicy() {
        policyUri = NetManager.getInstance().getPrivacyPolicyUrl();
        View lineView = findViewById(R.id.privacy_policy_line);
        TextView privacyPolicyView = findViewById(R.id.setting_service_privacy);
        lineView.setVisibility((policyUri == null )? View.GONE : View.VISIBLE);
        privacyPolicyView.setVisibility((policyUri == null )? View.GONE : View.VISIBLE);

        privacyPolicyView.setOnClickListener(view -> startWebPager(policyUri));
    }

    /**
     * Opens WebPageActivity with the URL under the same key the other web rows use, with no title
     * extra.
     */
    private void startWebPager(String url) {
        Intent it = new Intent(this, WebPageActivity.class);
        it.putExtra("webpageactivity.key.url", url);
        startActivity(it);
    }

    /**
     * Hook from the base activity that receives the service handle. It builds the uploader with
     * the server's log URL and shows the new-feature dot, which onCreate only looked up.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL mService) {

        uploadLogUtil = new UploadLogUtil(this, null, NetManager.getInstance().getUploadLogUrl(), UploadLogUtil.UploadType.UploadTypeLog);

        mNewFeatureRedtipView.setVisibility(newFeatureUtils.hasNewFeature() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the dot on every call, but marks the feature read and notifies the service only when
     * one was pending. With no service bound, only the local state changes; a RemoteException is
     * printed.
     */
    private void updateNewfeature2Read() {
        mNewFeatureRedtipView.setVisibility(View.GONE);
        if (newFeatureUtils.hasNewFeature()) {
            newFeatureUtils.updateNewfeature2Read();
            IServiceAIDL service = getAIDLService();
            if (service != null) {
                try {
                    service.notifyNewFeatureUpdated();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The primary button dials the video service number through MakeCallManager with all three
     * flags false; the second button's handler does nothing.
     */
    private void alertServiceVideo() {
        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder().setTitle(getString(R.string.service_video))
                .setContent(getString(R.string.make_video_service, getString(R.string.service_video_number)))
                .setPrimaryButtonText(getString(R.string.make_call_text)).setSecondButtonText(getString(R.string.action_cancel)).build();
        doubleButtonDialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                MakeCallManager makeCallManager = new MakeCallManager(SettingActivity.this);
                makeCallManager.callWithSettings(getString(R.string.service_video_number),false,false,false);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // where commit would throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(doubleButtonDialog,"Call Video");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Chooses the number in this order: the server's phone, the string resource when that is
     * empty, then the fixed number for the flavor named here, which overrides both.
     */
    private void alertServicePhone() {
        phoneStr = NetManager.getInstance().getServicePhone();

        if (phoneStr.isEmpty())
            phoneStr = getString(R.string.service_phone_number);

        if(BuildConfig.FLAVOR.equals("rflink"))
            phoneStr = "010-5550-0100";

        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder().setTitle(getString(R.string.service_phone))
                .setContent(phoneStr + "\n" + getString(R.string.service_phone_time))
                .setPrimaryButtonText(getString(R.string.service_phone_daile)).setSecondButtonText(getString(R.string.action_cancel)).build();
        doubleButtonDialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {

                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phoneStr.replace("-", "")));
                    startActivity(callIntent);
                } catch (SecurityException ex) {
                    ToastUtils.show(SettingActivity.this, getResources().getString(R.string.grant_make_call), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(doubleButtonDialog,"Call HotLine");
        transaction.commitAllowingStateLoss();
    }

    private Handler mHandler;

    /**
     * Posted with a 2000 ms delay by the feedback-row hold; the toast goes through runOnUiThread.
     */
    private Runnable audioCfgRunnable = () -> {
        AudioConfigUtil.openAeConfig();
        runOnUiThread(() -> ToastUtils.show(SettingActivity.this, R.string.audio_debug_open_aeconfig, Toast.LENGTH_SHORT));
    };


    /**
     * If the stored flag still says no new version and the user asked, the up-to-date toast
     * appears. A reply within 2000 ms of the tap is shown 2000 ms later, keeping it apart from the
     * checking toast shown on tap; for example, tap at 0 and reply at 800 gives a toast at about
     * 2800. Both paths clear the flag, so the hint shows once per tap.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case Msg.Business.BS_CLIENT_HAS_NEW_VERSION: {
                // Reads the stored flag again when the reply arrives, not the value shown in
                // onCreate.
                if (!new BrandGuidePreferences(this).hasNewVersion()) {
                    if (isShowNoNewVersionHint) {
                        if (System.currentTimeMillis() - clickCheckTime < 2000) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                ToastUtils.show(MobileApplication.getContext(), R.string.string_version_newest);
                                isShowNoNewVersionHint = false;
                            },2000);
                        } else {
                            ToastUtils.show(this, R.string.string_version_newest);
                            isShowNoNewVersionHint = false;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
