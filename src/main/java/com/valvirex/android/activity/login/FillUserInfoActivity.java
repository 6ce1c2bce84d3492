/*
 * Collects a display name and password for a registration whose parameters arrive in the launching
 * intent, sends them through the AIDL service, and then follows a chain of asynchronous service
 * replies in onMessage to reach the next screen. A null registration reply starts a login with the
 * same identifier and password. A LoginResponse starts a server-config fetch. The config reply
 * checks a shared-preference flag and either goes straight to the main screen or looks up the
 * cloud meeting room, which can take a second round trip through ShareApi and BS_CMR_RESPONSE.
 * Synced friend requests lead to an invite screen, and the photo helpers hand camera or gallery
 * images to CommonUtils.cropJpeg.
 */
package com.valvirex.android.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.ResizeLayout;
import com.valvirex.android.enterprise2.ShareApi;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.preferences.CmrPreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.registe.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.shared.Msg;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.util.file.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register second page, fill in user name and pwd
 */
public class FillUserInfoActivity extends BaseMobileActivity {
    public static final int REQUEST_PICK_IMAGE = 1;
    private final static String TAG = "FillUserInfoActivity";
    private static final String TEMP_PHOTO_NAME = "temp_photo.jpg";
    private ResizeLayout resizeLayout;
    private ScrollView scrollView;
    //姓名输入框
    private EditText usernameInput;
    //密码输入框
    private EditText passwordInput;
    //邮箱输入控件
    private EditText emailInput;
    //完成按键
    private Button completeButton;

    /**
     * Set only by captureFromCamera when external storage is mounted. Result cases 1 and 3 later
     * read or delete this file.
     */
    private File tempPhotoFile;
    /**
     * Reset to 0 in onCreate and overwritten with the size of each synced friend-request list.
     */
    private int friendRequestCount;

    /**
     * Filled from the intent in onCreate, which finishes the activity when it is absent.
     * submitRegistration and login both read the same instance through get().
     */
    private WeakReference<RegisterParams> registerParams;
    private DatabaseAccessor databaseAccessor;
    private Handler handler;
    /**
     * Both enterMainAfterRegister and the BS_CMR_RESPONSE branch can reach showCmrGuide. This
     * flag, set inside showCmrGuide, keeps the guide from being started a second time.
     */
    private boolean cmrNavigated = false;
    private CmrPreference preferences;

    /**
     * Applied only to the username field. If any character in the inserted text matches, the whole
     * insertion is dropped, because returning "" replaces it, and a toast is shown. Returning null
     * keeps the text as typed, so pasting "ab@c" inserts nothing, while "abc" goes in unchanged.
     */
    private final InputFilter emotionFilter = new InputFilter() {
        // 正则表达式匹配emoji
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|"
                + "[\ud83d\udc00-\ud83d\udfff]|" + "[\u2600-\u27ff]|[@]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(FillUserInfoActivity.this, R.string.no_support_emotion);
                return "";
            }
            return null;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_userinfo);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        preferences = new CmrPreference(this);
        // Returning right after finish() skips all view wiring, so none of the listeners below
        // exist when the parameters are missing.
        registerParams = new WeakReference<>((RegisterParams) getIntent().getParcelableExtra("register_param_key"));
        if (registerParams.get() == null) {
            finish();
            return;
        }
        handler = new Handler();
        databaseAccessor = new DatabaseAccessor();
        usernameInput = findViewById(R.id.text_input_username);
        // setFilters replaces any filters the layout declared, leaving only the emoji filter on
        // this field.
        usernameInput.setFilters(new InputFilter[]{emotionFilter});
        passwordInput = findViewById(R.id.text_input_pwd);

        emailInput = findViewById(R.id.text_input_email);
        completeButton = findViewById(R.id.reg_complete_button);
        // add to scroll window.
        resizeLayout = findViewById(R.id.fill_userinfo_resize_layout);
        scrollView = findViewById(R.id.fill_userinfo_scrollview);
        friendRequestCount = 0;
        // The layout reports both keyboard shown and hidden. Either change scrolls to the bottom,
        // and the flag is ignored.
        resizeLayout.setOnKeyboardChangeListener((boolean keyBoardShown) -> {
            scrollToBottom();
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The username and password watchers both recompute the button state on every keystroke.
        // The email watcher above does nothing.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        completeButton.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(FillUserInfoActivity.this, "register_set_info_next");
            submitRegistration();
        });
    }

    /**
     * The button is enabled only when the name is non-empty and the password passes
     * CheckUtil.checkPassword. The text colour, full white or white_50, mirrors the enabled state.
     */
    private void updateSubmitButton() {
        boolean isEnabled = !CheckUtil.isEmpty(usernameInput.getText())
                && CheckUtil.checkPassword(passwordInput.getText());

        if (isEnabled) {
            completeButton.setEnabled(true);
            completeButton.setTextColor(getResources().getColor(R.color.valvirex_white));
        } else {
            completeButton.setEnabled(false);
            completeButton.setTextColor(getResources().getColor(R.color.white_50));
        }
    }

    private void scrollToBottom() {
        // Posting queues the scroll on the UI thread instead of running it inside the keyboard
        // callback. getBottom() is then read when the runnable executes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
    }

    
    /**
     * The button is disabled here to block double submits. The failure branches of message 4061
     * turn it back on, as does a failed call to the service.
     */
    private void submitRegistration() {
        completeButton.setEnabled(false);
        // 显示请等待
        popupDialog(R.string.loading);
        // The typed name goes both into the nested UserProfile and onto the params themselves. The
        // phone number comes from the params that arrived in the intent.
        UserProfile user = new UserProfile();
        user.setDisplayName(usernameInput.getText().toString());
        user.setCellPhone(registerParams.get().getCellPhone());
        registerParams.get().setUser(user);
        registerParams.get().setDisplayName(usernameInput.getText().toString());
        registerParams.get().setPassword(passwordInput.getText().toString());
        registerParams.get().setEmail("");
        try {
            // The outcome is not returned here. It arrives later in onMessage as
            // BS_REGISTRATION_RESPONSE, where the loading dialog is hidden.
            getAIDLService().register(registerParams.get());
        } catch (RemoteException re) {
            hideDialog();
            completeButton.setEnabled(true);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // A null payload means registration succeeded. The dialog is hidden and login()
        // immediately shows it again for the login call.
        if (Msg.Business.BS_REGISTRATION_RESPONSE == msg.what) {
            hideDialog();
            if (msg.obj == null) {
                login();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    L.e("register response: " + restMessage.toString());
                    int errorCode = restMessage.getErrorCode();
                    // Each known code maps to its own toast, and 600001 and 700 show the same
                    // email-exists text. Any code not listed falls to the generic text.
                    switch (errorCode) {
                        case 600001://email已经存在
                            ToastUtils.show(FillUserInfoActivity.this, R.string.jalrovik_set_email_reponse_email_exist);
                            break;
                        case 700://email已经存在
                            ToastUtils.show(FillUserInfoActivity.this, R.string.jalrovik_set_email_reponse_email_exist);
                            break;
                        case 2030:// 电话号码异常
                            ToastUtils.showText(this, "the format of phone is wrong", 0);
                            break;
                        case 2033:////激活码异常
                            ToastUtils.showText(this, " the format of activationCode is wrong", 0);
                            break;
                        case 2034:////激活码异常
                            ToastUtils.showText(this, " invalid activation code", 0);
                            break;
                        case 3080:
                            ToastUtils.show(FillUserInfoActivity.this, R.string.jalrovik_custom_password_unsuitable);
                            break;
                        case 4102:
                            ToastUtils.show(FillUserInfoActivity.this, R.string.prompt_for_new_pwd_4101);
                            break;
                        default:
                            ToastUtils.showText(this, " Register error, Please register latter.", 0);
                            break;
                    }
                    // The button is re-enabled after every error code so the user can correct the
                    // input and resubmit.
                    completeButton.setEnabled(true);
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
                completeButton.setEnabled(true);
            }
        }

        // This chain starts a new if rather than an else-if, so it is tested for every message.
        // Each branch matches exactly one what value.
        if (Msg.Business.BS_LOGIN_RESPONSE == msg.what) {
            Object obj = msg.obj;
            if (obj instanceof Exception) {
                hideDialog();
                handleException((Exception) obj);
            } else if (obj instanceof RestMessage) {
                hideDialog();
                showRegisterError((RestMessage) obj);
            } else if (obj instanceof LoginResponse) {
                // The loading dialog stays up through this step and is hidden only when
                // BS_SERVER_CONFIG_RESPONSE arrives.
                fetchServerConfig((LoginResponse) obj);
            }
        } else if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == msg.what) {
            // Friend-request results are acted on only when this activity is the top activity of
            // the most recent task. A payload that is not a List is ignored.
            if (isActivityOnTop(this, FillUserInfoActivity.class.getName())) {
                Object respObj = msg.obj;
                if (respObj instanceof List) {
                    handleFriendRequests((List<FriendReqData>) respObj);
                }
            }
        } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) {
            hideDialog();
            ToastUtils.showText(this, "注册成功", 0);
            
            // The prefs file and the key share the same name, and the value defaults to false.
            // False takes the meeting-room path; true goes straight to the main screen.
            boolean isUserDbCreatedBeforeLogin = getSharedPreferences(
                    "isUserDbCreatedBeforeLogin",
                    Context.MODE_PRIVATE).getBoolean(
                            "isUserDbCreatedBeforeLogin", false);

            L.i(TAG, "isUserDbCreatedBeforeLogin:" + isUserDbCreatedBeforeLogin);

            new ClientInfoPrefs(this).putString("loginMode", "loginModeXy");

            if (!isUserDbCreatedBeforeLogin) {
                enterMainAfterRegister();
            } else {
                goMainActivity();
            }
        } else if (msg.what == Msg.Business.BS_CMR_RESPONSE) {
            // This is the second step after enterMainAfterRegister asked ShareApi to fetch the
            // room. If the room now exists, the guide opens once; otherwise the main screen opens.
            // Unlike the first step, this path does not save the number in preferences.
            try {
                CloudMeetingRoom cmr = getAIDLService().getCloudMeetingRoom();
                L.i(TAG, "second cmr:" + cmr);
                if (cmr != null) {
                    if (!cmrNavigated) {
                        showCmrGuide(cmr.getMeetingNumber());
                    }
                } else {
                    goMainActivity();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Auto-login is switched on before the call. The identifier and password are the ones just
     * registered, taken from registerParams.
     */
    private void login() {
        // 显示请等待
        popupDialog(R.string.loading);
        ClientInfoPrefs clientInfoPrefs = new ClientInfoPrefs(this);
        clientInfoPrefs.setAutoLogin(true);
        try {
            getAIDLService().login(new LoginParams(
                    registerParams.get().getLoginIdentifier(),
                    registerParams.get().getPassword(),
                    clientInfoPrefs.getClientType(),
                    clientInfoPrefs.getClientVersion(),
                    clientInfoPrefs.getDeviceModel(),
                    CommonUtils.getSerialNumber(this),
                    1));
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * Every exception type leads to the same no-network alert.
     */
    public void handleException(Exception ex) {
        AlertUtil.alertNoNetwork();
    }

    /**
     * Any RestMessage returned by the login is shown as an account/password mismatch, whatever its
     * code.
     */
    public void showRegisterError(RestMessage restMessage) {
        ToastUtils.show(this, R.string.login_failure_accound_pwd_no_match);
    }

    /**
     * The LoginResponse argument is not read. Only the fetch call matters, and its reply is
     * BS_SERVER_CONFIG_RESPONSE.
     */
    public void fetchServerConfig(LoginResponse loginResponse) {
        try {
            getAIDLService().fetchServerConfig(false, true);
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }

    /**
     * The flag is set before the guide starts, and this activity stays open behind it.
     */
    public void showCmrGuide(String cmrNumber) {
        cmrNavigated = true;
        Intent guideIntent = new Intent(this, GuideAfterRegisterActivity.class);
        guideIntent.putExtra("m_cmr_number", cmrNumber);
        startActivity(guideIntent);
    }

    /**
     * An empty list goes to the main screen. A non-empty list opens the invite screen, which also
     * finishes this activity.
     */
    public void handleFriendRequests(List<FriendReqData> friendReqDatas) {
        friendRequestCount = friendReqDatas.size();
        if (friendRequestCount > 0) {
            inviteFriends(friendReqDatas);
        } else {
            goMainActivity();
        }
    }

    public void refreshServiceState() {
        try {
            getAIDLService().refreshState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each FriendReqData is copied into the rest-model UserProfile, not the registe one used for
     * registration, with the message id stored in the extend field. The list travels as parcelable
     * extra "invitation_list".
     */
    private void inviteFriends(List<FriendReqData> friendReqDatas) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<com.valvirex.android.rest.model.UserProfile> userProfileList = new ArrayList<com.valvirex.android.rest.model.UserProfile>();
        for (FriendReqData friendReqData : friendReqDatas) {
            com.valvirex.android.rest.model.UserProfile userProfile = new com.valvirex.android.rest.model.UserProfile();
            userProfile.setId(friendReqData.getId());
            userProfile.setCellPhone(friendReqData.getCellPhone());
            userProfile.setDisplayName(friendReqData.getDisplayName());
            userProfile.setProfilePicture(friendReqData.getProfilePicture());
            userProfile.setExtend(friendReqData.getMsgId());
            userProfileList.add(userProfile);
        }
        intent.putParcelableArrayListExtra("invitation_list", userProfileList);
        startActivity(intent);
        finish();
    }
    /**
     * 从手机本地选取照片
     */
    private void pickFromGallery() {
        // Request code 2 is handled by case 2 in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }


    /* 校验邮箱合法性 */
    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]"
                + "+(\\.[a-zA-Z0-9_-]+)+$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void captureFromCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机拍摄的照片存储位置
        if (isSdCardMounted()) {
            // Without EXTRA_OUTPUT the camera writes no file here, and tempPhotoFile is left as it
            // was.
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_NAME);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileUtils.getFileUri(this, tempPhotoFile));
        }
        // Request code 1 is handled by case 1, which checks the mount state again before building
        // the file URI.
        startActivityForResult(imageCaptureIntent, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 2 crops whenever a URI came back and does not check resultCode. Case 1 crops only
        // on RESULT_OK. Case 3 deletes the temporary photo, and any exception from that delete,
        // including one when no file was ever set, is logged.
        switch (requestCode) {
            case 2: {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        CommonUtils.cropJpeg(this, uri, "type_gallery");
                    }
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    if (isSdCardMounted()) {
                        CommonUtils.cropJpeg(this, FileUtils.getFileUri(this, tempPhotoFile),
                                "type_camera");
                    } else {
                        ToastUtils.showRes(this, R.string.sdcard_not_found, 0);
                    }
                }
                break;
            }
            case 3: {
                if (data != null) {
                    Bitmap photo = data.getParcelableExtra("data");
                }
                try {
                    tempPhotoFile.delete();
                } catch (Exception ex) {
                    L.e("del file error", ex);
                }
            }
        }
        // super receives every result, including request codes not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查sd卡是否存在
     */
    private boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Choice 1 starts the camera only after PermissionUtils emits true, so a denial does nothing.
     * Choice 2 opens the gallery without a permission request.
     */
    public void selectCapture(View view) {
        String[] dialogTitles = new String[]{
                this.getResources().getString(R.string.from_camera) + "::1",
                getResources().getString(R.string.from_local_gallery) + "::2"};
        new PopupUpSelect(this, dialogTitles, (position) -> {
            if (position == 1) {
                // 启动系统相机
                PermissionUtils.requestCameraPermission(this).subscribe((isOk)->{
                    if (isOk) {
                        captureFromCamera();
                    }
                });
            } else if (position == 2) {
                //启动系统相册
                pickFromGallery();
            }
        }, null);

    }

  /**
   * Returns false for a null context or an empty class name. Only the top activity of the single
   * most recent task is compared.
   */
  private boolean isActivityOnTop(Context context, String className) {
    if (null == context || TextUtils.isEmpty(className)) {
      return false;
    }
    ActivityManager am =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
    return runningTaskInfos != null && runningTaskInfos.size() > 0 && className.equals(
        runningTaskInfos.get(0).topActivity.getClassName());
  }
    /**
     * This is the first step after the server config arrives. If no room exists yet, ShareApi is
     * asked to fetch one for the logged-in user's id, and BS_CMR_RESPONSE continues the flow.
     * Otherwise the guide opens once and the room number is saved to preferences.
     */
    private void enterMainAfterRegister() {
        try {
            CloudMeetingRoom cmr = getAIDLService().getCloudMeetingRoom();
            L.i(TAG, "first cmr:" + cmr);
            if (cmr == null) {
                ShareApi.getInstance().fetchCloudMeetingRoom(databaseAccessor.getLoginResponse().getUserProfile().getId());
            } else {
                if (!cmrNavigated) {
                    showCmrGuide(cmr.getMeetingNumber());
                    preferences.saveCmrNumber(cmr.getMeetingNumber());
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
