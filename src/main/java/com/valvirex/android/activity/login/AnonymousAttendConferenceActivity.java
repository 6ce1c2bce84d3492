/*
 * Lets a visitor join a conference without an account: the screen collects a conference number, a
 * display name and mute choices, logs in anonymously through the AIDL service, and places the call
 * once the service reports that push is active. Values come from intent extras (read in onCreate
 * and again in onNewIntent) or from the inputs, and the join button, or the first
 * onViewAndServiceReady, triggers updateLogin. Each login attempt shows a wait dialog and arms
 * timeoutRunnable. ConferenceMessageHandler receives service replies through the Messenger from
 * getMessenger and moves the flow on, either re-arming the timeout, calling makeCall, or
 * dismissing the dialog and pausing the call on failure. Stored login data is deleted in onStop
 * and onDestroy.
 */
package com.valvirex.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.utils.SafeHandler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.preferences.VisitorNamePrefs;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.Msg;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.gridpassword.DoubleClickGuard;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnonymousAttendConferenceActivity extends BaseMobileActivity implements
        View.OnClickListener {

    private static final String TAG = "AnonymousAttendConferenceActivity";

    /**
     * Set only in onViewAndServiceReady, so while it is null the join button does nothing beyond
     * hiding the keyboard.
     */
    private IServiceAIDL callService;

    private EditText conferenceNumberInput;

    private Messenger messenger;

    private EditText userNameInput;

    private CheckBox videoMuteCheckBox;

    private CheckBox audioMuteCheckBox;

    private Button joinButton;

    private String conferenceNumber;

    private String roomPassword;

    private String conferenceName;

    /**
     * Guarded by serviceLock so that only the first onViewAndServiceReady sets up the service and
     * logs in; onNewIntent also uses it to tell whether a login can be sent yet.
     */
    private boolean serviceConnected;

    private ProgressDialog waitDialog;

    private final Object serviceLock = new Object();

    private ClientInfoPrefs clientInfo;

    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private VisitorNamePrefs visitorNamePrefs;

    /**
     * Raw intent strings, not booleans; null means the extra was absent and the matching checkbox
     * keeps its state.
     */
    private String autoVideoMuteParam;

    private String autoAudioMuteParam;

    private EditText serverAddressInput;

    private static final String HOST_PORT_SEPARATOR = ":";

    private Handler handler;

    /**
     * Pending from each login attempt until makeCall cancels it. When it fires while the wait
     * dialog is still visible, it dismisses the dialog, shows a timeout toast and pauses the call.
     * If the dialog was already dismissed by a failure reply, it does nothing.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null && waitDialog.isVisible()) {
                L.i(TAG, "network operation timeout, dismiss wait dialog and handle call disconnected");
                waitDialog.dismissAllowingStateLoss();

                ToastUtils.show(AnonymousAttendConferenceActivity.this, R.string.sock_error_timeout);

                handleCallDisconnected();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jalrovik_activity_anonymous_conference);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar navigation starts the login screen in a new, cleared task, unlike onBackPressed,
        // which only clears the activities above it.
        toolbar.setNavigationOnClickListener(v -> {
            Intent i = new Intent(this, LoginOrMeetingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            hideInputMethod();
            finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();

        clientInfo = new ClientInfoPrefs(this);

        visitorNamePrefs = new VisitorNamePrefs(this);
        handler = new Handler();

        // Runs after bindViews because it writes into the inputs, and it ends by reading the
        // intent extras, so extras override the saved name.
        initVisitorName();
    }

    @Override
    public void onBackPressed() {
        Intent loginOrJoinIntent = new Intent(this, LoginOrMeetingActivity.class);
        loginOrJoinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginOrJoinIntent);
        finish();
    }

    @Override
    public Messenger getMessenger() {
        // Created lazily once and reused, so every caller gets the same Messenger, and the
        // messages it receives all reach the same ConferenceMessageHandler.
        if (messenger == null) {
            this.messenger = new Messenger(new ConferenceMessageHandler(this));
        }
        return messenger;

    }

    /**
     * Does not save any instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.i(TAG, "anonymous attend conference activity onSaveInstanceState");
    }

    @Override
    public void onClick(View view) {
        // Only the join button acts; the other views registered in bindViews fall through.
        if (view.getId() == R.id.join_conference_confirm) {
            // Rapid repeat taps are dropped, so one tap sends at most one login.
            if (DoubleClickGuard.isFastDoubleClick()) {
                return;
            }
            if (callService != null && getAIDLService() != null) {
                try {
                    conferenceNumber = conferenceNumberInput.getText().toString().trim();

                    L.i(TAG, "attempt to anonymous login");


                    // An empty name field falls back to the hint, which initVisitorName sets to
                    // brand plus model when no visitor name is saved. If both are empty the tap is
                    // ignored before any dialog is shown.
                    String name = TextUtils.isEmpty(userNameInput.getText().toString()) ? userNameInput.getHint().toString() :
                            userNameInput.getText().toString();

                    if(TextUtils.isEmpty(name)){
                        return;
                    }
                    L.i(TAG, "saveVisitorName:" + name);
                    // Saving the name here lets initVisitorName prefill it on the next visit.
                    visitorNamePrefs.saveVisitorName(name);

                    showWaitDialog();
                    handler.removeCallbacks(timeoutRunnable);
                    // 35 × 1000 = 35000 ms; removing first keeps only one timeout pending if login
                    // is started twice.
                    handler.postDelayed(timeoutRunnable, 35 * 1000);

                    Map<String, String> attrs = new HashMap<>();
                    attrs.put("mute_video", String.valueOf(videoMuteCheckBox.isChecked()));
                    attrs.put("mute_audio", String.valueOf(audioMuteCheckBox.isChecked()));

                    AnalyticsTracker.trackEvent(this, "anonymous_meeting_join", attrs);

                    // Uses the typed name rather than conferenceName; the reply arrives
                    // asynchronously as BS_ANONYMOUS_LOGIN_RESPONSE on the message handler.
                    getAIDLService().updateLogin(
                            new LoginParams(name, " ", clientInfo.getClientId(), clientInfo.getClientVersion(), clientInfo
                                    .getClientOs(), CommonUtils.getSerialNumber(this)
                                    , 1));

                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }

            hideKeyboard();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-syncs the cached number with whatever the input holds when the screen comes back.
        if (conferenceNumberInput != null) {
            conferenceNumber = conferenceNumberInput.getText().toString();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        L.i(TAG, "onNewIntent:isConnectedService:" + serviceConnected);

        // A new intent before the service is ready is only stored by setIntent. The first
        // onViewAndServiceReady then logs in with the fields read in onCreate, because
        // readIntentExtras is not called again there.
        if (!serviceConnected) {
            return;
        }
        readIntentExtras();
        loginAnonymously();
    }

    @Override
    protected synchronized void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        super.onViewAndServiceReady(serviceAIDL);
        L.i(TAG, "onViewAndServiceReady:isConnectedService:" + serviceConnected);

        // The flag is tested and set under the lock so that two concurrent ready calls cannot both
        // continue to login.
        synchronized (serviceLock) {
            if (serviceConnected) {
                return;
            }
            serviceConnected = true;
        }
        this.callService = serviceAIDL;
        // Logs in automatically only when the extras or inputs already supplied a number and a
        // name; otherwise it returns and waits for the join button.
        loginAnonymously();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause");

    }

    @Override
    protected void onStop() {
        // Clearing login data here as well as in onDestroy means nothing is kept once the screen
        // is no longer visible.
        databaseAccessor.deleteLoginData();
        super.onStop();
        L.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        databaseAccessor.deleteLoginData();
        L.i(TAG, "anonymous attend conference activity destroy");
        super.onDestroy();
    }

    /**
     * Loads the conference number, password, display name and mute flags from the current intent
     * into fields and views. A present number also fills the input and enables the join button.
     */
    public void readIntentExtras() {
        conferenceNumber = getIntent().getStringExtra("roomNumber");
        roomPassword = getIntent().getStringExtra("roomPwd");
        conferenceName = getIntent().getStringExtra("virtualConferenceName");
        // Name precedence is the intent extra, then the saved visitor name, then Build.BRAND +
        // Build.MODEL, so a device with brand "B" and model "M" and no saved name joins as "BM".
        if (TextUtils.isEmpty(conferenceName)) {
            String visitorName = visitorNamePrefs.getVisitorName();
            if (TextUtils.isEmpty(visitorName)) {
                conferenceName = Build.BRAND + Build.MODEL;
            } else {
                conferenceName = visitorName;
            }
        }
        autoVideoMuteParam = getIntent().getStringExtra("autoVideoMute");
        autoAudioMuteParam = getIntent().getStringExtra("autoAudioMute");
        L.i(TAG, "onViewAndServiceReady: roomAuoVideoMute:" + autoVideoMuteParam + ":roomAutoAudioMute:"
                + autoAudioMuteParam);
        if (StringUtils.isNotEmpty(conferenceNumber)) {
            conferenceNumberInput.setText(conferenceNumber);
            joinButton.setEnabled(true);
        }
        if (this.userNameInput != null) {
            this.userNameInput.setText(conferenceName);
        }
        // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" checks the box and
        // "yes" unchecks it.
        if (autoVideoMuteParam != null) {
            boolean autoVideoMute = Boolean.parseBoolean(autoVideoMuteParam);
            if (videoMuteCheckBox != null) {
                videoMuteCheckBox.setChecked(autoVideoMute);
            }
        }

        if (autoAudioMuteParam != null) {
            boolean autoAudioMute = Boolean.parseBoolean(autoAudioMuteParam);
            if (audioMuteCheckBox != null) {
                audioMuteCheckBox.setChecked(autoAudioMute);
            }
        }
    }

    /**
     * One dialog instance is reused and made non-cancellable so the user cannot dismiss it while
     * waiting; the isAdded check avoids adding the same fragment twice.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.Builder().build();
            waitDialog.setCancelable(false);
        }

        if (!waitDialog.isAdded()) {
            waitDialog.show(getSupportFragmentManager(), "AnonymousAttendConference");
            L.i(TAG, "show wait dialog");
        }
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // dismissAllowingStateLoss lets dismissal happen even after onSaveInstanceState, which
        // this activity overrides without saving any state.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Starts the automatic login path with conferenceName and the intent's room password. Its
     * reply is handled like that of the join button.
     */
    public void loginAnonymously() {
        // An empty number or name means not enough is known yet, so no dialog or timeout is
        // started.
        if (TextUtils.isEmpty(conferenceName) || TextUtils.isEmpty(conferenceNumber)) {
            return;
        }
        L.i(TAG, "anonymousLogin:roomName" + conferenceName + "   confNumber:" + conferenceNumber);
        try {
            showWaitDialog();
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 35 * 1000);
            getAIDLService().updateLogin(new LoginParams(conferenceName, roomPassword, clientInfo.getClientId(),
                    clientInfo.getClientVersion(), clientInfo.getClientOs(),
                    CommonUtils.getSerialNumber(this), 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached on WS_ACTIVE, the last step of a successful join: it ends the wait state and cancels
     * the pending timeout before placing the call with the current checkbox states.
     */
    private void makeCall() {
        dismissWaitDialog();
        handler.removeCallbacks(timeoutRunnable);
        L.i(TAG, "try to make call, conf number is " + conferenceNumber + ", audio mute "
                + audioMuteCheckBox.isChecked() + ",video mute," + videoMuteCheckBox.isChecked());
        MakeCallManager callManager = new MakeCallManager(this);
        callManager.anonymousCall(conferenceNumber, roomPassword, audioMuteCheckBox.isChecked(),
                videoMuteCheckBox.isChecked(), true);

        autoVideoMuteParam = "false";
        autoAudioMuteParam = "false";
    }

    private void bindViews() {
        this.conferenceNumberInput = findViewById(R.id.anonymous_conference_number);
        this.userNameInput = findViewById(R.id.anonymous_conference_user_name);
        this.videoMuteCheckBox = findViewById(R.id.anonymous_conference_video_mute);
        this.audioMuteCheckBox = findViewById(R.id.anonymous_conference_audio_mute);
        this.joinButton = findViewById(R.id.join_conference_confirm);
        serverAddressInput = findViewById(R.id.server_address);

        // The server address field is bound but always hidden on this screen.
        serverAddressInput.setVisibility(View.GONE);

        this.conferenceNumberInput.setOnClickListener(this);
        this.userNameInput.setOnClickListener(this);
        this.videoMuteCheckBox.setOnClickListener(this);
        this.audioMuteCheckBox.setOnClickListener(this);
        this.audioMuteCheckBox.setOnClickListener(this);
        this.joinButton.setOnClickListener(this);

        // The join button is enabled only while both inputs hold text
        Observable.combineLatest(
                RxTextView.textChanges(conferenceNumberInput),
                RxTextView.textChanges(userNameInput), (number, name) -> {
                    // Besides computing the enabled state, this keeps conferenceNumber equal to
                    // the typed number on every text change.
                    conferenceNumber = conferenceNumberInput.getText().toString();
                    return StringUtils.isNotEmpty(number.toString()) && StringUtils.isNotEmpty(name.toString());
                }).subscribe(this::setJoinButtonEnabled);
    }

    /**
     * A saved name is put in as text, and with no saved name the device brand and model become the
     * hint that onClick falls back to.
     */
    private void initVisitorName() {
        String visitorName = visitorNamePrefs.getVisitorName();
        L.i(TAG, "保存的name:" + visitorName);
        if (TextUtils.isEmpty(visitorName)) {
            this.userNameInput.setHint(Build.BRAND + Build.MODEL);
        } else {
            userNameInput.setText(visitorName);
        }

        readIntentExtras();
    }

    private void setJoinButtonEnabled(boolean enabled) {
        if (enabled) {
            joinButton.setEnabled(true);
        } else {
            joinButton.setEnabled(false);
        }
    }

    /**
     * Used by the timeout, by disconnect and by WebSocket errors; it does nothing until the
     * service has been delivered to onViewAndServiceReady.
     */
    private void handleCallDisconnected() {
        if (callService != null) {
            try {
                L.i(TAG, "handleCallDisconnected");
                callService.pauseCall();
            } catch (RemoteException e) {
                L.i(TAG, "logout failed");
            }
        }

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void startPush() {
        try {
            L.i(TAG, "push startPush");
            getAIDLService().resumeCall();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives replies from the service by msg.what; the activity it was built with is handed back
     * as target on each message.
     */
    private static final class ConferenceMessageHandler extends SafeHandler {

        private ConferenceMessageHandler(
                AnonymousAttendConferenceActivity anonymousAttendConferenceActivity) {
            super(anonymousAttendConferenceActivity);
        }

        @Override
        public void handleMessage(Object target, Message msg) {
            // target is cast to the activity, so this handler must only be built with an
            // AnonymousAttendConferenceActivity.
            dispatchMessage((AnonymousAttendConferenceActivity) target, msg);
        }

        public void dispatchMessage(final AnonymousAttendConferenceActivity activity, Message msg) {
            L.i(TAG, TAG + msg.what);
            if (Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE == msg.what) {
                L.i(TAG, "on anonymous login response");
                Object object = msg.obj;
                // 200 only logs success and keeps the dialog and timeout, because the call waits
                // for later messages. Any other code ends the wait with a toast.
                if (msg.arg1 == 200) {
                    L.i(TAG, "anonymous login success");
                } else {
                    L.i(TAG, "anonymous login failure, error Code : " + msg.arg1);
                    activity.dismissWaitDialog();
                    ToastUtils.show(activity, activity.getString(R.string.call_error_code));
                    // The failure details are logged only when obj is a RestMessage; any other obj
                    // is ignored.
                    if (object instanceof RestMessage) {
                        RestMessage error = (RestMessage) object;
                        L.e(TAG, error.toString());
                    }
                }
            } else if (Msg.Call.CA_CALL_STATE_CHANGED == msg.what) {
                // The state travels in the message's data bundle under "state", not in obj.
                CallState state = (CallState) msg.getData().getSerializable("state");
                if (CallState.CALL_STATE_DISCONNECTED == state) {
                    L.i(TAG, "on call disconnected, clear cached data");
                    activity.handleCallDisconnected();
                }
            } else if (Msg.Push.WS_ACTIVE == msg.what) {
                L.i(TAG, "push connected, make call");
                // Push becoming active is what triggers the call; makeCall also dismisses the
                // dialog and cancels the timeout.
                activity.makeCall();
            } else if (Msg.Business.BS_WEBSOCKET_ERROR == msg.what) {
                L.i(TAG, "push BS_WEBSOCKET_ERROR, make call");
                activity.dismissWaitDialog();
                activity.handleCallDisconnected();
            } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) {
                Object object = msg.obj;
                L.i(TAG, "on server config response");
                // A non-200 reply dismisses the dialog but leaves the timeout posted; because the
                // dialog is no longer visible, the runnable then does nothing.
                if (msg.arg1 != 200) {
                    L.i(TAG, "server config failure, error Code : " + msg.arg1);
                    activity.dismissWaitDialog();
                    ToastUtils.show(activity, activity.getString(R.string.call_error_code));
                    if (object instanceof RestMessage) {
                        RestMessage error = (RestMessage) object;
                        L.e(TAG, error.toString());
                    }
                } else {
                    L.i(TAG, "server config success");
                    activity.handler.removeCallbacks(activity.timeoutRunnable);
                    // Success replaces the 35000 ms timeout with 15000 ms. If WS_ACTIVE arrives
                    // within that time, makeCall cancels it; otherwise timeoutRunnable pauses the
                    // call.
                    activity.handler.postDelayed(activity.timeoutRunnable, 15 * 1000);
                }
            }
        }


    }

    private void saveServerAddress() {
        String address = serverAddressInput.getText().toString();
        String port = "";
        if (address.contains(HOST_PORT_SEPARATOR)) {
            int separatorIndex = address.indexOf(HOST_PORT_SEPARATOR);
            port = address.substring(separatorIndex + 1, address.length());
            address = address.substring(0, separatorIndex);
        } else {
            if(TextUtils.isEmpty(ServerConfig.getPort())){
                port = "443";
            } else {
                port = ServerConfig.getPort();
            }
        }

        serverAddressInput.setSelection(serverAddressInput.getText().length());

        if (isValidDomain(address) || isValidIpAddress(address)) {
            if (!TextUtils.isEmpty(address)) {
                ServerConfig.setHost(address);
            }
            if (!TextUtils.isEmpty(port)) {
                ServerConfig.setPort(port);
            }
            return;
        } else {
            ToastUtils.show(getBaseContext(),
                    getString(R.string.illegal_server_input),
                    Toast.LENGTH_SHORT);
            return;
        }
    }

    public static boolean isValidIpAddress(String ipAddress) {
        String rex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])" +
                "\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(ipAddress);
        // matches() requires the whole string to fit the pattern, so trailing text such as a port
        // or an extra octet makes it fail.
        return matcher.matches();
    }

    private boolean isValidDomain(CharSequence domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        Pattern pattern = Patterns.DOMAIN_NAME;
        return pattern.matcher(domain).matches();
    }
}
