/*
 * Login screen that takes an account and password, and optionally a server address, and sends the
 * login to a bound remote service. Results come back later as Messages to LoginMessageHandler
 * through the Messenger that getMessenger builds. A tap on confirm or the keyboard action calls
 * attemptLogin, which validates the input and may rewrite server settings. It then calls doLogin,
 * which locks the inputs, starts the spinner and calls the service. A failed reply unlocks the
 * form and shows a dialog or toast. A LoginResponse triggers a server-config fetch, and the config
 * and CMR replies then move on to the main screen through goMainRunnable. For WeChat login, the
 * authorization code arrives in onNewIntent and onResume turns it into a loginWechat call.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.SettingServerActivity;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.preferences.LoginPreferences;
import com.valvirex.android.preferences.ReminderPreferences;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.VerifyCode;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.app.module.update.AppUpdateService;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remote.IServiceAIDL;

/**
 * Relies on inherited members for the service link and navigation: getAIDLService,
 * onViewAndServiceReady, alertKickedOut and goMainActivity.
 */
public class LoginActivity extends BaseMobileActivity {

    /**
     * 因为其他设备登录，被踢下线时，启动LoginActivity的intent中的extra key值.
     */
    public static final String kickedOutAlertKey = "kicked_out_alert";
    /**
     * account的extra key.
     */
    public static final String accountExtraKey = "dragoon.android.authenticatordemo.extra.ACCOUNT";
    /**
     * password的extra key.
     */
    public static final String passwordExtraKey = "dragoon.android.authenticatordemo.extra.PASSWORD";
    /**
     * 国家编码activity的请求code.
     */
    public static final int countryCodeRequest = 1;
    private static final String logTag = "LoginActivity";
    /**
     * Static, so the value outlives this instance within the process. onCreate fills it from the
     * intent extra, attemptLogin overwrites it with the trimmed (and possibly split) field text,
     * and doLogin and onViewAndServiceReady read it.
     */
    private static String account;
    private static String password;
    /**
     * 服务器地址.
     */
    private String serverAddress;
    /**
     * Created lazily by getMessenger and left null until then; finish unregisters it only when it
     * exists.
     */
    private Messenger messenger;
    private EditText accountInput;
    private EditText passwordInput;
    private List<View> inputViews;
    private Button confirmButton;
    private EditText serverAddressInput;
    private TextView anonymousButton;
    private ImageView confirmImage;
    private EditText verifyInput;
    private VerifyCode verifyCode;
    private Animation rotateAnimation;
    /**
     * Created in onCreate on the main thread, so goMainRunnable posts from the message handler run
     * on the UI thread.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * 国家编码.
     */
    private String countryCode;
    /**
     * 国家名称.
     */
    private String countryRegion;
    /**
     * Splits the server field as "address:mixServer" in applyServerSettings, cutting at the first
     * colon only.
     */
    private String separator = ":";

    /**
     * Passed to both permission requests (onCreate and every onResume); only a granted result does
     * any work.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = granted -> {
        if (granted) {
            MobileApplication.onPermissionGranted(getApplicationContext());
        }
    };

    /**
     * Kept as one instance so the handler can call removeCallbacks on it before posting again,
     * which leaves at most one pending navigation to the main screen.
     */
    private Runnable goMainRunnable = () -> {
        dismissProgressDialog();
        stopLoadingAnimation();
        goMainActivity();
    };

    /**
     * True between onResume and onPause; showForgotPasswordDialog returns without a dialog while
     * it is false.
     */
    private boolean inForeground;
    private IWXAPI wxApi;
    /**
     * Set true when the WeChat entry is tapped and never cleared in this class. Once set, every
     * later login reply in this instance also sends a WeChat analytics event.
     */
    private boolean wechatLoginPending;
    /**
     * Written by onNewIntent and read and cleared by onResume, which depends on the platform
     * calling onNewIntent before the following onResume.
     */
    private String wechatCode;
    private SingleButtonDialog notificationDialog;
    /**
     * onResume and doLogin declare local ClientInfoPrefs variables with the same name, so those
     * methods never touch this field.
     */
    private LoginPreferences preferences;

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the same Messenger on every call, so the instance that finish unregisters from the
     * service is the one handed out here.
     */
    @Override protected Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new LoginMessageHandler(this));
        }
        return messenger;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new LoginPreferences(this);
        // The WeChat API object must be created and registered before the WeChat click handler
        // calls isWXAppInstalled and sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        L.i(logTag, "onCreate。。。。");


        PermissionUtils.requestMustPermission(this, permissionCallback);

        setContentView(R.layout.jalrovik_activity_login);
        // Set up the login form.
        Toolbar appBarLayout = findViewById(R.id.toolbar);
        setSupportActionBar(appBarLayout);
        appBarLayout.setTitle(R.string.title_activity_login);

        serverAddressInput = findViewById(R.id.server_address);
        // serverAddressInput has to be assigned first; otherwise updateServerAddressVisibility
        // returns early and the field keeps its layout default.
        updateServerAddressVisibility();

        // show alert dialog.
        String kickedOutAlert = getIntent().getStringExtra(kickedOutAlertKey);
        // The kicked-out message text is both the dialog body and its fragment tag.
        if (kickedOutAlert != null) {
            SingleButtonDialog.show(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title), kickedOutAlert, getString(R.string.sure),
             null, kickedOutAlert);
        }

        inputViews = new ArrayList<>();
        // When both extras are non-empty, onViewAndServiceReady logs in with them at once, without
        // the user tapping confirm.
        account = getIntent().getStringExtra(accountExtraKey);
        password = getIntent().getStringExtra(passwordExtraKey);
        accountInput = findViewById(R.id.login_account);
        verifyInput = findViewById(R.id.verify_input);
        verifyCode = findViewById(R.id.verify_code);
        anonymousButton = findViewById(R.id.login_anonymous_private);

        // inputViews holds the controls that setInputsLocked locks during a request: account,
        // password, register and forgot-password.
        inputViews.add(accountInput);
        // Default country; onActivityResult or a cached identity in onViewAndServiceReady can
        // replace it later.
        countryCode = CountryCodeActivity.getCountryCode(getBaseContext());
        countryRegion = CountryCodeActivity.getCountryName(getBaseContext());

        accountInput.setOnFocusChangeListener((v, hasFocus) -> {
        });

        passwordInput = findViewById(R.id.login_password);
        InitialValueObservable<CharSequence> passwordObservable = RxTextView.textChanges(passwordInput);
        InitialValueObservable<CharSequence> accountObservable = RxTextView.textChanges(accountInput);

        //登录按钮的不可点击
        confirmButton = findViewById(R.id.login_confirm_text);

        // Enables confirm only while both fields hold text. textChanges emits the current text on
        // subscribe, so the state is right from the start: account "abc" and password "" gives
        // false, and typing one password character flips it to true.
        Observable.combineLatest(accountObservable, passwordObservable, (BiFunction<CharSequence, CharSequence, Boolean>) (
            name, text) -> StringUtils.isNotEmpty(
            name.toString()) && StringUtils.isNotEmpty(text.toString())).subscribe((Consumer<Boolean>) enabled ->
            confirmButton.setEnabled(enabled));

        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap starts only one login.
        RxView.clicks(confirmButton).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>)
                aVoid -> {
              AnalyticsTracker.onEvent(LoginActivity.this, "login_page_login");
                    attemptLogin();
                });

        confirmImage = findViewById(R.id.login_confirm_image);
        findViewById(R.id.gray_split_line);
        View logintypeSplitLine = findViewById(R.id.split_line);

        inputViews.add(passwordInput);

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
        });

        // Filling the fields from the extras also fires textChanges, so the confirm button is
        // enabled when both extras were given.
        if (account != null) {
            accountInput.setText(account);
        }

        if (password != null) {
            passwordInput.setText(password);
        }

        // Either the custom login IME action or IME_NULL (a hardware enter key) submits. Returning
        // true consumes the event; other actions fall through to the default handling.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });

        View registerView = findViewById(R.id.register);
        registerView.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(LoginActivity.this, "login_page_register");
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        });
        inputViews.add(registerView);

       View forgetPwdTextView = findViewById(R.id.forget_pwd);
       forgetPwdTextView.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(LoginActivity.this, "login_page_forgot_pwd");
            Intent intent = new Intent(LoginActivity.this,
                ForgetPwdActivity.class);
            // Hands the current account text to the password reset screen as the phone number.
            intent.putExtra("key_phone_number", accountInput.getText().toString());
            startActivity(intent);
        });

        inputViews.add(forgetPwdTextView);


        // NEW_TASK together with CLEAR_TASK empties the task before the anonymous screen starts,
        // so back cannot return here. The hidden anonymousButton below does the same thing.
        findViewById(R.id.login_anonymous).setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, AnonymousAttendConferenceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        anonymousButton.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, AnonymousAttendConferenceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        findViewById(R.id.set_server).setOnClickListener(v -> startActivity(new Intent(LoginActivity.this,
                SettingServerActivity.class)));

        findViewById(R.id.ll_login_wechat).setOnClickListener(v -> {
            wechatLoginPending = true;
            // If WeChat is not installed, the attempt is reported with startLogin false and no
            // request is sent.
            if (!wxApi.isWXAppInstalled()) {
                // 未安装微信
                ToastUtils.show(this, R.string.tips_wechat_not_install);
                reportWechatLogin(false, false, false);
                return;
            }
            // Asks WeChat for an authorization with the user-info scope. onNewIntent then reads
            // the resulting code from the "code" extra of the next intent delivered to this
            // activity.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_jalrovik_login";
            wxApi.sendReq(req);
        });

        findViewById(R.id.tv_login_other).setOnClickListener(v -> {
            AnalyticsTracker.onEvent(LoginActivity.this, "login_page_login_other");
            startActivity(new Intent(LoginActivity.this, OtherLoginActivity.class));
        });

        // rotate animation
        rotateAnimation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // Created on the main thread in onCreate, so runnables posted by LoginMessageHandler run
        // on the UI thread.
        handler = new Handler();

        // Runs after every listener is attached. The listeners stay attached, but the hidden views
        // cannot be tapped, so register, forgot password and anonymous join are unreachable from
        // this screen.
        anonymousButton.setVisibility(View.GONE);
        forgetPwdTextView.setVisibility(View.GONE);
        registerView.setVisibility(View.GONE);
        logintypeSplitLine.setVisibility(View.GONE);
        findViewById(R.id.ll_login_type).setVisibility(View.INVISIBLE);
        accountInput.setHint(R.string.user_profile_phone);
    }

    /**
     * Sends one analytics event with "wx_result" always present and "bind_result" only when a
     * reply arrived. For example, no WeChat app gives {wx_result=false}, and an unbound WeChat
     * user gives {wx_result=true, bind_result=false}.
     */
    private void reportWechatLogin(boolean startLogin, boolean hasResp, boolean bindResp) {
        Map<String, String> map = new HashMap<>();
        map.put("wx_result", String.valueOf(startLogin));
        if (hasResp) {
            map.put("bind_result", String.valueOf(bindResp));
        }
        AnalyticsTracker.onEvent(this, "login_page_login_wx", map);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Both the toolbar home button and the back key go through returnToLoginOrMeeting, and
            // super still runs afterwards.
            returnToLoginOrMeeting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 跳转到登录页或会议界面.
     */
    private void returnToLoginOrMeeting() {
        Intent intent = new Intent(LoginActivity.this,
            LoginOrMeetingActivity.class);
        // CLEAR_TOP reuses an existing LoginOrMeetingActivity in the task and removes the
        // activities above it; finish then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToLoginOrMeeting();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every return to the screen, including after the settings, server and WeChat screens.
     * It re-checks permissions, refreshes the server field (which SettingServerActivity may have
     * changed) and handles a pending WeChat code.
     */
    @Override protected void onResume() {
        super.onResume();
        L.i(logTag, "onResume: ");
        inForeground = true;

        PermissionUtils.requestMustPermission(this, permissionCallback);
        updateServerAddressVisibility();

        //需要给用户权限提示
        if (!PermissionUtils.isNotificationEnabled(this)) {
            L.i(logTag, "没有授予通知栏权限!");
            showNotificationPermissionDialog();
            ReminderPreferences.getInstance().setNotificationPromptTime(System.currentTimeMillis());
        } else {
            L.i(logTag, "授予了通知栏权限!");
            checkAppUpdate();
        }

        // A code left by onNewIntent is spent exactly once. It is cleared after the call even when
        // the call throws a RemoteException, so a later resume does not repeat the login. The
        // reply then arrives as BS_LOGIN_RESPONSE.
        if (!TextUtils.isEmpty(wechatCode)) {
            L.i(logTag, "wechat login start");
            showProgressDialog();
            ClientInfoPrefs preferences = new ClientInfoPrefs(this);
            try {
                getAIDLService().loginWechat(
                    new WechatLoginParams(
                        wechatCode,
                        CommonUtils.getSerialNumber(this),
                        "",
                        DeviceType.SOFT.getValue(),
                        "",
                        preferences.getSystemVersion(),
                        preferences.getDeviceModel(),
                        preferences.getDeviceName(),
                        null,
                        "4.26.9-6528",
                        "",
                        "com.valvirex.rflink",
                        ""
                    )
                );
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            wechatCode = null;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this newer intent. A missing "code" extra leaves
        // wechatCode null, and the isEmpty check in onResume then skips the WeChat login.
        setIntent(intent);
        wechatCode = intent.getStringExtra("code");
        L.i(logTag, "wechat code received: " + !TextUtils.isEmpty(wechatCode));
    }

    /**
     * 显示请求通知栏权限的对话框.
     */
    private void showNotificationPermissionDialog() {
        // Builds a dialog that cannot be cancelled by back or by an outside touch. The button
        // dismisses it and opens the system notification settings; the close icon only dismisses
        // it.
        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
        builder.setTitle(getString(R.string.string_get_notification_permission_title))
            .setContent(getString(R.string.string_get_notification_permission_content))
            .setCancelable(false).setShowClose(true).setOnButtonClickListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override public void onButtonClicked(Button button) {
              if (notificationDialog != null) {
                notificationDialog.dismissAllowingStateLoss();
              }
                //再去获得一次权限
                PermissionUtils.skipToNotificationSetting(LoginActivity.this);
            }

            @Override public void onCloseClicked(ImageView imageView) {
                if (notificationDialog != null) {
                    notificationDialog.dismissAllowingStateLoss();
                }
            }
        });

        notificationDialog = builder.build();
        // showNow commits the fragment at once, so getDialog on the next lines already returns the
        // created Dialog.
        notificationDialog.showNow(getSupportFragmentManager(), "NotificationDialog");
        notificationDialog.getDialog().setCancelable(false);
        notificationDialog.getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the server field, filled with the stored server address, only while ApiManager allows
     * editing; otherwise the field is hidden, and attemptLogin skips applyServerSettings.
     */
    private void updateServerAddressVisibility() {
        if (serverAddressInput == null) {
            return;
        }

        if (ApiManager.isServerEditable()) {
            serverAddressInput.setVisibility(View.VISIBLE);
            serverAddressInput.setText(ServerConfig.getServerAddress());
        } else {
            serverAddressInput.setVisibility(View.GONE);
        }
    }

    public void checkAppUpdate() {
        // 检查应用的更新
        AppUpgradeHelper.startUpgradeService(this, false, true, AppUpdateService.START_TYPE_NORMAL, null);
    }

    /**
     * Splits the field at the first colon, so "host:mix" gives address "host" and mixServer "mix",
     * and text without a colon leaves mixServer null. The address must pass isDomainName or
     * isIpAddress. It is then stored along with any mixServer, the network layer is rebuilt and
     * the service is reset. Otherwise a toast reports bad input and nothing is stored.
     */
    private void applyServerSettings() {
        String address = serverAddressInput.getText().toString();
        String mixServer = null;
        if (address.contains(separator)) {
            int index = address.indexOf(separator);
            mixServer = address.substring(index + 1, address.length());
            address = address.substring(0, index);
        }

        // Moves the cursor to the end of the field's text.
        serverAddressInput.setSelection(serverAddressInput.getText().length());
        if (isDomainName(address) || isIpAddress(address)) {
            if (!TextUtils.isEmpty(address)) {
                ServerConfig.setServerAddress(address);
            }
            if (!TextUtils.isEmpty(mixServer)) {
                ServerConfig.setMixServer(mixServer);
            }
            try {
                resetConnection();
                L.i(logTag, "logout");
                getAIDLService().reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getBaseContext(), getString(R.string.illegal_server_input),
                Toast.LENGTH_SHORT);
        }
    }

    /**
     * NetManager is reset before ApiManager is re-initialised with this activity.
     */
    public void resetConnection() {
        NetManager.reset();
        ApiManager.getInstance().init(this);
    }

    public static boolean isIpAddress(String str) {
        Pattern pattern = Pattern
            .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Empty or null input is rejected before the platform DOMAIN_NAME pattern runs; the pattern
     * must match the whole string.
     */
    private boolean isDomainName(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return Patterns.DOMAIN_NAME.matcher(target).matches();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The country picker returns a country name. Each R.array.CountryCodes entry is split on
     * commas into code and name. The first entry whose trimmed name equals the trimmed result sets
     * both countryCode and countryRegion. When nothing matches, the previous values stay.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginActivity.countryCodeRequest) {
            if (resultCode == RESULT_OK) {
                String countryName = data.getStringExtra("country_code_param_key");
                if (countryName == null) {
                    return;
                }
                String[] countryCodeList = getResources().getStringArray(R.array.CountryCodes);
                for (int i = 0; i < countryCodeList.length; i++) {
                    String[] countryCodeValues = countryCodeList[i].split(",");
                    if (countryCodeValues[1].trim().equals(countryName.trim())) {
                        countryCode = countryCodeValues[0];
                        countryRegion = countryCodeValues[1];
                        return;
                    }
                }
            }
        }
    }

    /**
     * service ready
     *
     * @param service service
     */
    @Override protected void onViewAndServiceReady(IServiceAIDL service) {
        // Saved credentials from the launching intent win and log in right away. Otherwise the
        // identity cached in the service's last LoginResponse fills the form.
        try {
            if (!TextUtils.isEmpty(LoginActivity.account) && !TextUtils
                .isEmpty(LoginActivity.password)) {

                doLogin();
            } else {
                LoginResponse loginResponse = service.getLoginResponse();
                if (loginResponse != null) {
                    if (!TextUtils.isEmpty(loginResponse.getIndentity())) {
                        String identity = loginResponse.getIndentity();
                        // The identity is read as "+code-number". For example, "+12-3456" gives
                        // countryNo "12", countryCode "12" and account text "3456". "abc" has no
                        // '+' or '-', so countryRegion becomes null, countryCode "abc" and account
                        // text "abc".
                        String[] parts = identity.split("-");

                        String countryNo = null;
                        if (parts[0].split("\\+").length >= 2) {
                            countryNo = parts[0].split("\\+")[1];
                        }
                        String currCode = parts[0];
                        String nameRegion = null;
                        if (countryNo != null) {
                            nameRegion = lookupCountryRegion(LoginActivity.this, countryNo);
                        }
                        countryCode = currCode.replace("+", "");
                        countryRegion = nameRegion;
                        if (parts.length >= 2) {
                            accountInput.setText(parts[1]);
                        } else {
                            accountInput.setText(parts[0]);
                        }
                    }
                    // Checked even when there is no identity, so a pending kicked-out notice from
                    // the service is still shown here.
                    String kickedoutPrompt = loginResponse.getKickedOutPrompt();
                    if (!TextUtils.isEmpty(kickedoutPrompt)) {
                        super.alertKickedOut(kickedoutPrompt);
                    }
                }
            }
        } catch (RemoteException exception) {
            // ignore
        }
    }

    /**
     * 字符集合中找到国家代码对应的国家名称.
     *
     * @param context     context
     * @param countryCode countryCode
     * @return String
     */
    public static String lookupCountryRegion(Context context, String countryCode) {
        // Linear scan over "code,name" entries. It returns the untrimmed name of the first entry
        // whose trimmed code equals countryCode exactly, or null when no entry matches.
        String[] countryCodeList = context.getResources().getStringArray(R.array.CountryCodes);
        String result = null;
        for (int i = 0; i < countryCodeList.length; i++) {
            String[] countryCodeValues = countryCodeList[i].split(",");
            if (countryCodeValues[0].trim().equals(countryCode)) {
                result = countryCodeValues[1];
                break;
            }
        }

        return result;
    }

    /**
     * Attempts to sign in the account specified by the login form. If there are form
     * errors (missing fields), the errors are presented and no actual login
     * attempt is made.
     */
    public void attemptLogin() {
        // Server settings are applied only while the field is shown, and before the account is
        // read.
        if (serverAddressInput.getVisibility() == View.VISIBLE) {
            applyServerSettings();
        }

        // Reset errors.
        accountInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        account = accountInput.getText().toString().trim();

        // "user@@host" logs in as "user" and sets "host" as the mix server. With no "@@", or with
        // two or more, the length is not 2, so the whole text stays the account and the stored
        // server address is checked instead.
        String[] parts = account.split("@@");
        // 判断是否连接其它域 例如 @@192.168.50.1
        if (parts.length == 2) {
            account = parts[0];
            serverAddress = parts[1];
            if (serverAddress != null) {
                try {
                    // URI.create only checks syntax: it throws on malformed text, and on null in
                    // the branch below. Either case shows the toast and ends the attempt before
                    // any validation or request.
                    URI uri = URI.create(serverAddress);
                    ServerConfig.setMixServer(serverAddress);
                    NetManager.reset();
                } catch (Exception e) {
                    ToastUtils.show(this, "Server address is not valid.",
                        Toast.LENGTH_SHORT);
                    return;
                }
            }
        } else {
            try {
                serverAddress = ServerConfig.getServerAddress();
                URI uri = URI.create(serverAddress);
                NetManager.reset();
            } catch (Exception e) {
                ToastUtils.show(this, "Server address is not valid.",
                    Toast.LENGTH_SHORT);
                return;
            }
        }
        // The password is taken untrimmed, unlike the account, so spaces around it are sent as
        // typed.
        password = passwordInput.getText().toString();
        View focusView = null;
        int error = 0;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            error = R.string.error_invalid_password;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(account)) {
            error = R.string.error_invalid_email;
            focusView = accountInput;
        }

        if (error != 0) {
            // There was an error; don't attempt login and focus the first form field with an
            // error.
            if (focusView != null) {
                focusView.requestFocus();
            }
            ToastUtils.show(this, error);
        } else {
            // Show a progress spinner, and kick off the login request.
            doLogin();
        }
    }

    /**
     * Locks the form and swaps confirm for the spinner before the remote call. Only
     * LoginMessageHandler undoes both, when the login reply arrives.
     */
    private void doLogin() {
        setInputsLocked(true);
        startLoadingAnimation();
        ClientInfoPrefs preferences = new ClientInfoPrefs(this);
        try {
            getAIDLService().login(
                new LoginParams(account, password,
                    preferences.getDeviceName(),
                    preferences.getDeviceModel(),
                    preferences.getSystemVersion(),
                    CommonUtils.getSerialNumber(this), 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once and reused; the isAdded check keeps a second show from adding the
     * fragment twice under the same tag.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            ProgressDialog.Builder builder = new ProgressDialog.Builder();
            progressDialog = builder.build();
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "LoginActivity");
            L.i(logTag, "show wait dialog");
        }
    }

    /**
     * to dismissProgressDialog.
     */
    public void dismissProgressDialog() {
        L.i(logTag, "dismiss wait dialog");
        // Only a visible dialog is dismissed, and state loss is allowed so a dismiss after
        // onSaveInstanceState does not throw.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Hides the confirm button and shows the image spinning around its centre, one 0–359 degree
     * turn every 600 ms, repeating until stopLoadingAnimation clears it.
     */
    private void startLoadingAnimation() {
        L.i(logTag, "start animation");
        confirmButton.setVisibility(View.GONE);
        confirmImage.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        confirmImage.startAnimation(rotate);
    }

    /**
     * Undoes startLoadingAnimation in reverse: the animation is cleared first, then the image is
     * hidden and confirm is shown again.
     */
    private void stopLoadingAnimation() {
        L.i(logTag, "stop animation");
        confirmImage.clearAnimation();
        confirmImage.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * locked=true disables every view in inputViews and hides the keyboard, and false re-enables
     * them.
     */
    private void setInputsLocked(boolean locked) {
        for (View view : inputViews) {
            view.setEnabled(!locked);
        }
        if (locked) {
            hideKeyboard();
        }

    }

    /**
     * 显示登录失败提示.
     */
    private void showLoginErrorDialog(String message) {
        // The message doubles as the fragment tag of the dialog.
        SingleButtonDialog.show(getSupportFragmentManager(),
            getResources().getString(R.string.dialog_alert_title), message,
            getString(R.string.sure),
            null, message);
    }

    /**
     * @param message 该用户处于异常状态
     */
    private void showForgotPasswordDialog(String message) {
        // The dialog is skipped while the screen is not in the foreground. Its primary button
        // opens password reset with the typed account; the secondary button has no action of its
        // own.
        if (!inForeground) {
            L.i("current is not foreground");
            return;
        }
        DoubleButtonDialog.show(getSupportFragmentManager(),
            getResources().getString(R.string.dialog_alert_title), message,
            getString(R.string.action_forgot_password), getString(R.string.cancel),

            new DoubleButtonDialog.OnButtonClickListener() {
                @Override public void onPrimaryButtonClicked(Button button) {
                    Intent intent = new Intent(LoginActivity.this,
                        ForgetPwdActivity.class);
                    intent.putExtra("key_phone_number", accountInput.getText().toString());
                    startActivity(intent);
                }

                @Override public void onSecondButtonClicked(Button button) {
                }
            }

            , message);
    }

    /**
     * @param loginException loginException
     */
    public void handleLoginException(Exception loginException) {
        // The exception is classified by a substring of its message. Anything else gets the
        // generic connection-failure toast. A null message becomes "".
        String message = loginException.getMessage() == null ? "" : loginException.getMessage();
        // The certificate case uses a fixed tag, and the SOCKS case combines two strings into one
        // toast.
        if (message.contains("ExtCertPathValidatorException")) {
            L.i(logTag, "Certificate not valid until");
            SingleButtonDialog.show(getSupportFragmentManager(),
                getResources().getString(R.string.secrity_warning),
                getResources().getString(R.string.could_not_validate_certificate),
                getString(R.string.sure),
                null,
                "ExtCertPathValidatorException");
        } else if (message.contains("SOCKS : authentication failed")) {
            ToastUtils.show(LoginActivity.this,
                getString(R.string.socket_agent) + " " + getString(
                    R.string.sock_error_user_password));
        } else {
            L.w(message);
            ToastUtils.show(this,
                R.string.http_connect_failure_exception);
        }
    }

    /**
     * Maps server error codes to feedback. For example, 2001 or 2004 shows the account/password
     * mismatch dialog, 4104 offers password reset, 2009 shows the conflict dialog and any unlisted
     * code gets the generic connection toast.
     */
    public void handleRestError(RestMessage restError) {
        switch (restError.getErrorCode()) {
            case 2001:
            case 2004:
                // 用户名或者密码不正确
                showLoginErrorDialog(getResources().getString(
                    R.string.login_failure_accound_pwd_no_match));
                break;
            case 4103:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 4104:
                // 该用户处于异常状态
                showForgotPasswordDialog(getResources().getString(R.string.login_failure_4104));
                break;
            case 2040:
                ToastUtils.show(this, R.string.jalrovik_custom_password_invalid);
                break;
            case 2009:
                showConflictLoginDialog();
                break;
            default:
                ToastUtils.show(this,
                    R.string.http_connect_failure_exception);
                break;
        }
    }

    /**
     * Passes the WeChat profile (logo, nickname, uuid) to the phone-binding screen without
     * finishing this one, so back returns here.
     */
    public void goBindPhone(WechatUserInfoResponse data) {
        String logo = data.getLogo();
        String nickname = data.getNickname();
        String uuid = data.getUuid();
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("logo", logo);
        intent.putExtra("nickname", nickname);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    /**
     * Stores the cloud meeting number when the service has a room, then asks the service for
     * server config; its reply comes back as BS_SERVER_CONFIG_RESPONSE. If the service is not
     * bound, nothing is requested.
     */
    public void fetchServerConfig(LoginResponse loginResponse) {
        try {
            if (getAIDLService() != null) {
                if (getAIDLService().getCloudMeetingRoom() != null) {
                    AppPreferences2.getInstance().putString("cloudMeetingNumber",
                        getAIDLService().getCloudMeetingRoom().getMeetingNumber());
                }
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException exception) {
            L.e("fetchServerConfig failure" + exception);
        }
    }

    /**
     * hideKeyboard 隐藏键盘.
     */
    public void hideKeyboard() {
        // The keyboard can only be hidden through a focused view's window token, so with no
        // focused view this does nothing.
        InputMethodManager inputManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override public void finish() {
        // Unregistering before super.finish keeps the service from sending later replies to this
        // closing activity; if no Messenger was ever created there is nothing to remove.
        if (messenger != null) {
            try {
                getAIDLService().unregisterMessenger(messenger);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    /**
     * 登录冲突提示对话框.
     */
    private void showConflictLoginDialog() {
        // Builds a plain centred Dialog from the email-dialog layout with conflict texts; its
        // confirm view only dismisses it.
        final Dialog mDialog = new Dialog(this, R.style.bind_email_dialog);

        View view = this.getLayoutInflater()
            .inflate(R.layout.set_email_dialog_layout, null);
        TextView dialog_text = view.findViewById(R.id.set_email_dialog_text);
        TextView dialog_title = view.findViewById(R.id.set_dialog_title);
        dialog_text.setText(R.string.conflict_login_text);
        dialog_title.setText(R.string.conflict_login_title);

        mDialog.setContentView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        View confirm_button = view.findViewById(R.id.bind_email_confirm);
        confirm_button.setOnClickListener(v -> mDialog.dismiss());

        mDialog.show();
    }

    /**
     * Marks the client as newly registered and opens the guide with the meeting number, then
     * finishes this screen so back does not return to login.
     */
    public void goGuideAfterRegister(String cmrNumber) {
        ClientInfoPrefs prefs = new ClientInfoPrefs(this);
        prefs.setNewRegistered(true);
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cmrNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Static nested handler that gets the activity through SafeHandler and receives it as the
     * target of each message, instead of keeping its own field for it.
     */
    private static final class LoginMessageHandler extends SafeHandler {
        private LoginMessageHandler(LoginActivity target) {
            super(target);
        }

        @Override public void handleMessage(Object target, Message msg) {
            handleResponse((LoginActivity) target, msg);
        }

        /**
         * A reply that arrives while this activity is not in the foreground is dropped entirely,
         * so its spinner, dialog and input lock stay as they were.
         */
        public void handleResponse(LoginActivity activity, Message response) {
            if (!CheckUtil
                .isForeground(activity, activity.getLocalClassName())) {
                return;
            }
            if (Msg.Business.BS_LOGIN_RESPONSE == response.what) {
                // 登录响应
                boolean isAutoLogin = response.getData().getBoolean("autoLogin");
                // An automatic login only stops the progress indicators and leaves the input lock
                // as it was.
                if (isAutoLogin) {
                    activity.dismissProgressDialog();
                    activity.stopLoadingAnimation();
                } else {
                    L.i(logTag,
                            "LoginActivity, BS_LOGIN_RESPONSE:" + response.what + "--"
                                    + response.obj);
                    Object result = response.obj;
                    // HTTP 410 from login is treated as "client too old": it starts the update
                    // check and stops the indicators.
                    if (response.arg1 == HttpURLConnection.HTTP_GONE) {
                        //升级检查
                        activity.checkAppUpdate();
                        activity.dismissProgressDialog();
                        activity.stopLoadingAnimation();
                    } else if (result instanceof Exception) {
                        activity.dismissProgressDialog();
                        activity.stopLoadingAnimation();
                        activity.handleLoginException((Exception) result);
                        if (activity.wechatLoginPending) {
                            activity.reportWechatLogin(true, false, false);
                        }
                        activity.setInputsLocked(false);
                    } else if (result instanceof RestMessage) {
                        activity.stopLoadingAnimation();
                        activity.dismissProgressDialog();
                        activity.handleRestError((RestMessage) result);
                        activity.setInputsLocked(false);
                        if (activity.wechatLoginPending) {
                            activity.reportWechatLogin(true, false, false);
                        }
                    } else if (result instanceof LoginResponse) {
                        if (activity.wechatLoginPending) {
                            activity.reportWechatLogin(true, true, true);
                        }
                        activity.fetchServerConfig((LoginResponse) result);
                        activity.setInputsLocked(false);
                    } else if (result instanceof WechatUserInfoResponse) {
                        L.i(logTag, "wechat user info");
                        if (activity.wechatLoginPending) {
                            activity.reportWechatLogin(true, true, false);
                        }
                        activity.dismissProgressDialog();
                        activity.goBindPhone((WechatUserInfoResponse) result);
                    } else {
                        activity.dismissProgressDialog();
                        activity.stopLoadingAnimation();
                        ToastUtils.show(activity,
                                R.string.http_connect_failure_exception);
                        activity.setInputsLocked(false);
                    }
                }
            } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == response.what) {
                // Only a 200 reply from a fetch started by login (isFromLoginActivity true) moves
                // on. Any other status stops the indicators and shows the generic failure toast.
                if (response.arg1 == HttpURLConnection.HTTP_OK) {
                    boolean isFromLoginActivity = response.getData()
                            .getBoolean("isFromLoginActivity", false);
                    if (isFromLoginActivity) {
                      // 保存一份登录方式：xy登录
                      ClientInfoPrefs prefs = new ClientInfoPrefs(activity);
                      prefs.putString("loginMode", "loginModeXy");
                        SharedPreferences  sharedPreferences = activity.getSharedPreferences("isUserDbCreatedBeforeLogin", MODE_PRIVATE);
                        boolean isUserDbCreatedBeforeLogin = sharedPreferences.getBoolean("isUserDbCreatedBeforeLogin",false);
                        L.i(logTag,"isUserDbCreatedBeforeLogin : " + isUserDbCreatedBeforeLogin);
                        // Without the "user DB created" flag, navigation waits 1000 ms; with it,
                        // navigation happens at once. removeCallbacks first means repeated replies
                        // leave only one delayed post pending.
                        if(!isUserDbCreatedBeforeLogin){
                            activity.handler.removeCallbacks(activity.goMainRunnable);
                            activity.handler.postDelayed(activity.goMainRunnable,1000);
                        }else {
                            activity.dismissProgressDialog();
                            activity.stopLoadingAnimation();
                            activity.goMainActivity();
                        }

                    }
                } else {
                    activity.dismissProgressDialog();
                    activity.stopLoadingAnimation();
                    ToastUtils.show(MobileApplication.getContext(),
                            R.string.http_connect_failure_exception);
                }
            } else if (Msg.Business.BS_CMR_RESPONSE == response.what) {
                if (response.arg1 == HttpURLConnection.HTTP_OK) {
                    L.i(logTag, "handle CMR response");
                    // A successful CMR reply cancels any delayed post and runs goMainRunnable at
                    // once. For example, a CMR reply 300 ms after the config reply moves on
                    // without waiting out the 1000 ms delay.
                    activity.handler.removeCallbacks(activity.goMainRunnable);
                    activity.handler.post(activity.goMainRunnable);
                }
            }
        }
    }
}
