/*
 * Runs a hotspot screen-share screen: it reads the SSID, password and host from the launching
 * Intent and hands them to an ApSharePresenter, which connects to the Wi-Fi access point and later
 * starts or stops pushing the stream. The presenter reports back through updateConnectState
 * (posted to mHandler), onSocketStatus or onNotifyWifiConnectFailed, and each of these sets
 * current_appshare_state and redraws the views. A single button changes its action with that
 * state. Views, presenter and camera are set up in onCreate, but the first connection attempt
 * waits for onViewAndServiceReady. onStop opens AliveFontActivity, and onDestroy asks the
 * application to remove it.
 */
package com.valvirex.android.activity.business.apsharescreen;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.apsharescreen.ApMessageInterface;
import com.valvirex.android.business.apsharescreen.protocal.ApSharePresenter;
import com.valvirex.shared.Msg;

import app.remote.IServiceAIDL;
import vulture.module.call.camera.CameraHelper;
import vulture.module.call.camera.CameraOrientationChangeListener;

/**
 * 热点投屏
 */
public class ApShareScreenActivity extends BaseMobileActivity implements View.OnClickListener, ApMessageInterface {

    /**
     * State codes stored in current_appshare_state; updateUiState redraws only for
     * STATE_CONNECTING through STATE_PUSHDATA, and onClick acts only on those same four.
     */
    public static final int STATE_CONNECTING = 0x001;

    public static final int STATE_CONNECTSUCCESS = 0x002;

    public static final int STATE_CONNECTFAILURE = 0x003;

    public static final int STATE_PUSHDATA = 0x004;

    public static final int STATE_CONNECT_ALIVE = 0x005;

    public static final int STATE_ERROR_RESPONSE = 0x014;

    public static final int STATE_ERROR_NETWORK = 0x015;

    /**
     * Last state set by mHandler, the presenter callbacks or onClick, and read by onClick to pick
     * the button action. Its initial 0 matches no constant; initData replaces it with
     * STATE_CONNECTING.
     */
    public int current_appshare_state = 0;

    private Button btnApShare;

    private ImageView icon;

    private TextView state;

    private TextView tips1;

    private TextView tips2;

    private TextView topbarleft;

    private CameraHelper cameraHelper;

    /**
     * Keys of the Intent extras that initData reads once.
     */
    public static final String EXTRAS_WIFI_AP_SSID = "EXTRAS_WIFI_AP_SSID";

    public static final String EXTRAS_WIFI_AP_PWD = "EXTRAS_WIFI_AP_PWD";

    public static final String EXTRAS_WIFI_AP_APHOST = "EXTRAS_WIFI_AP_APHOST";

    public static final String EXTRAS_WIFI_AP_HOST = "EXTRAS_WIFI_AP_HOST";

    public static final String TAG = "ApShareScreenActivity";

    private NotificationManager notificationManager;

    private ApSharePresenter apSharePresenter;

    private Messenger messenger;

    private PowerManager.WakeLock wakeLock = null;

    private String pwd;

    private String ssid;

    private String apHost;

    private String host;

    /**
     * Wrapped in the Messenger returned by getMessenger; the only message it acts on is the
     * accept-incoming-call action, which closes this screen through exitApshare.
     */
    private static final class ApShareScreenHandler extends SafeHandler<ApShareScreenActivity> {

        private ApShareScreenHandler(ApShareScreenActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(ApShareScreenActivity target, Message msg) {
            L.i(TAG, TAG + msg.what);
            // user accepted an incoming call
            if (Msg.Business.BS_USERACTION_ACCEPT_INCOMMINGCALL == msg.what) {
                L.i(TAG, "on useraction accept incommingcall, exitApshare");
                if(target != null) {
                    target.exitApshare();
                }
            }
        }
    }

    /**
     * Turns presenter result codes into state codes, with arg1 == 0 meaning success. For example,
     * CODE_ALIVE with arg1 -1 gives STATE_ERROR_NETWORK, which updateUiState does not draw, so the
     * screen keeps its previous look. An unknown code leaves the state unchanged but still
     * triggers a redraw with the current state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1; //0 connectSucess -1 connect Error
            switch (msg.what) {
                case ApSharePresenter.CODE_PUSH: {
                    current_appshare_state = (0 == arg1 ? STATE_PUSHDATA : STATE_CONNECTFAILURE);
                }
                break;
                case ApSharePresenter.CODE_ALIVE: {
                    current_appshare_state = (0 == arg1 ? STATE_CONNECT_ALIVE : STATE_ERROR_NETWORK);
                }
                break;
                case ApSharePresenter.CODE_STOP_PUSH: {
                    // A successful stop returns to STATE_CONNECTSUCCESS, so the button offers
                    // "start" again.
                    current_appshare_state = (0 == arg1 ? STATE_CONNECTSUCCESS : STATE_CONNECTFAILURE);
                }
                break;
                case ApSharePresenter.CODE_CONNECT: {
                    current_appshare_state = (0 == arg1 ? STATE_CONNECTSUCCESS : STATE_CONNECTFAILURE);
                }
                break;
                case ApSharePresenter.CODE_CONNECTING: {
                    current_appshare_state = (0 == arg1 ? STATE_CONNECTING : STATE_CONNECTFAILURE);
                }
                break;
                default:
                    break;
            }
            updateUiState(current_appshare_state);
        }
    };

    //更新连接状态
    private void updateUiState(int state) {
        L.i(TAG, "updateUiState state=" + state);
        switch (state) {
            case STATE_CONNECTING: {
                updateConnecting();
            }
            break;
            case STATE_CONNECTSUCCESS: {
                updateConnectSuccess();
            }
            break;
            case STATE_CONNECTFAILURE: {
                updateConnectFailure();
            }
            break;
            case STATE_PUSHDATA: {
                updatePutStream();
            }
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apshare_screen);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initView();
        initData();
        initCamera();
    }

    /**
     * Requests the camera, then asks CameraHelper for a 640x360 stream at 15 fps from the source
     * id "video_capture_pool".
     */
    private void initCamera() {
        cameraHelper = new CameraHelper(this, new CameraOrientationChangeListener() {
            @Override
            public void onChanged(int orientation) {

            }
        });
        cameraHelper.requestCamera();
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", "video_capture_pool");
        bundle.putInt("width", 640);
        bundle.putInt("height", 360);
        bundle.putFloat("framerate", 15f);
        cameraHelper.handleStreamRequested(bundle);
    }

    /**
     * 初始化 View .
     */
    private void initView() {
        icon = findViewById(R.id.icon);
        state = findViewById(R.id.state);
        tips1 = findViewById(R.id.tips);
        tips2 = findViewById(R.id.tips1);
        tips2.setVisibility(View.GONE);
        btnApShare = findViewById(R.id.btn_apshare);
        btnApShare.setOnClickListener(this);
        topbarleft = findViewById(R.id.lefttext);
        topbarleft.setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectedWifiAp(true);
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL iService) {
        super.onViewAndServiceReady(iService);
        apSharePresenter.onViewAndServiceReady(iService);
        if (!TextUtils.isEmpty(ssid)) {
            connectedWifiAp(true);
        } else {
            current_appshare_state = STATE_CONNECTFAILURE;
            updateUiState(current_appshare_state);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigates to the main activity but still returns the superclass result for the item.
            goMainActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化数据 .
     */
    private void initData() {
        current_appshare_state = STATE_CONNECTING;
        apSharePresenter = new ApSharePresenter(this);
        apSharePresenter.setApMessageInterface(this);
        ssid = getIntent().getStringExtra(EXTRAS_WIFI_AP_SSID);
        pwd = getIntent().getStringExtra(EXTRAS_WIFI_AP_PWD);
        apHost = getIntent().getStringExtra(EXTRAS_WIFI_AP_APHOST);
        host = getIntent().getStringExtra(EXTRAS_WIFI_AP_HOST);
        L.i(TAG, "initData ssid=" + ssid + ",apHost=" + apHost + ",host=" + host);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart!  apSharePresenter=" + apSharePresenter);
        if (apSharePresenter != null) {
            apSharePresenter.onStart();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume!");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apshare) {
            switch (current_appshare_state) {
                case STATE_CONNECTING: {
                    exitApshare();
                }
                break;
                //连接成功时
                case STATE_CONNECTSUCCESS: {
                    //点击开始推流.
                    if (apSharePresenter != null) {
                        apSharePresenter.startApShareScreen();
                    }
                }
                break;
                case STATE_CONNECTFAILURE: {
                    if (!TextUtils.isEmpty(ssid)) {
                        // Switching to STATE_CONNECTING before reconnecting makes the redraw below
                        // show the cancel label at once, and a second click then closes the
                        // screen.
                        current_appshare_state = STATE_CONNECTING;
                        connectedWifiAp(true);
                    } else {
                        current_appshare_state = STATE_CONNECTFAILURE;
                    }
                    updateUiState(current_appshare_state);
                }
                break;
                case STATE_PUSHDATA: {
                    if (apSharePresenter != null) {
                        apSharePresenter.stopApShareScreen();
                    }
                }
                break;
            }
        } else if (v.getId() == R.id.lefttext) {
            finish();
        }
    }

    /**
     * 退出投屏。
     */
    private void exitApshare() {
        finish();
    }

    /**
     * Each attempt calls release on the presenter before openAndConnectWifiAp, so a retry or the
     * test button goes through the same release-then-connect sequence. Every caller in this class
     * passes true for notifyUi.
     */
    private void connectedWifiAp(boolean notifyUi) {
        if (apSharePresenter != null) {
            apSharePresenter.release();
            apSharePresenter.openAndConnectWifiAp(notifyUi, ssid, pwd, host);
        }
    }

    @Override
    public void callBackMessage(int stateType, String stateMessage) {

    }


    /**
     * 更新连接状态。
     */
    @Override
    public void updateConnectState(int arg1, int state) {
        Message msg = Message.obtain();
        msg.what = state;
        msg.arg1 = arg1;
        mHandler.sendMessage(msg);
    }

    /**
     * 是否初始化UI
     */
    private boolean isInitialized() {
        return !(icon == null || tips1 == null || tips2 == null ||
                btnApShare == null);
    }

    /**
     * The "cancel" label matches onClick's STATE_CONNECTING branch, which closes the screen.
     */
    private void updateConnecting() {
        if (!isInitialized()) {
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connecting);
        state.setText(getString(R.string.conneting_apshare_device));
        tips1.setText(getString(R.string.waiting_connecting));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.cancel));
    }

    /**
     * 更新失败状态.
     */
    private void updateConnectFailure() {
        if (!isInitialized()) {
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connect_failure);
        state.setText(getString(R.string.fail_connet_apshare_device));
        tips1.setText(getString(R.string.device_list_not_network_tip));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.retry));
    }

    /**
     * 投屏链接成功 .
     */
    private void updateConnectSuccess() {
        if (!isInitialized()) {
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connected_success);
        state.setText(getString(R.string.conneted_apshare_device));
        tips1.setText(getString(R.string.conneted_apshare_tips1));
        tips2.setText(getString(R.string.conneted_apshare_tips2));
        tips2.setVisibility(View.VISIBLE);
        btnApShare.setText(getString(R.string.start_ap_sharescreen));
    }


    /**
     * 开始推流。
     */
    private void updatePutStream() {
        if (!isInitialized()) {
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connected);
        state.setText(getString(R.string.ap_share_screening));
        tips1.setText(getString(R.string.ap_share_screen_cancletip));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.stop_ap_sharescreen));
    }

    /**
     * WiFiChanage 链接失败通知。
     */
    @Override
    public void onNotifyWifiConnectFailed(String cause) {
        current_appshare_state = STATE_CONNECTFAILURE;
        updateUiState(current_appshare_state);
    }

    @Override
    public void onSocketStatus(boolean newStatus) {
        current_appshare_state = newStatus ? STATE_CONNECTSUCCESS : STATE_CONNECTFAILURE;
        updateUiState(current_appshare_state);
    }

    /**
     * useractionservice 通知
     */
    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new ApShareScreenHandler(this));
        }
        return messenger;
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        apSharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onStop() {
        super.onStop();
        if (apSharePresenter != null) {
            apSharePresenter.onStop();
        }
        startActivity(new Intent(this, AliveFontActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apSharePresenter != null) {
            apSharePresenter.destroy();
        }
        cameraHelper.destroy();
        MobileApplication.getInstance().removeActivity(AliveFontActivity.class);
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(
                    PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                    this.getClass().getCanonicalName());
            if (wakeLock != null) {
                L.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // 释放
        if (wakeLock != null && wakeLock.isHeld()) {
            L.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void clearSysNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

}
