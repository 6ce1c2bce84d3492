/*
 * Turns a dialed number into an outgoing call screen: it checks camera and microphone permission,
 * asks the server what kind of number it is, runs an optional password check, then saves a call
 * record and starts JalrovikCallActivity. Each public entry point stores its arguments in fields
 * and calls execute. The server callback in execute then either shows a hint, enters the password
 * flow through checkPwd and showEnterPwd, or goes straight to executeMakeCall. The lookup result
 * is kept in data, which isConference and executeMakeCall read, so they can only run after that
 * callback has set it. For anonymous calls, several failure and cancel paths log the user out
 * through the activity's AIDL service.
 */
package com.valvirex.android.business;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.utils.LocaleUtil;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.valvirex.android.BuildConfig;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.enterprise2.ShareApi;
import com.valvirex.android.rx.HttpSubscriber;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.dialog.DialogManager;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.net.observer.RequestObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import retrofit2.HttpException;

/**
 * Fields carry one attempt's state from an entry point through the asynchronous callbacks. A new
 * entry point overwrites them, so pending callbacks always see the latest attempt's values.
 */
public class MakeCallManager {

    private static final String TAG = "MakeCallManager";

    /**
     * The dialed number, used for the lookup, the password check, the saved call record and the
     * call intent extras.
     */
    private String number;
    /**
     * Room password. It may come from the caller, from a saved call record or from the password
     * dialog, and null or empty means none is known yet.
     */
    private String pwd;

    private DatabaseAccessor db;
    private FragmentActivity activity;

    private UserDevice userDevice;
    /**
     * Server lookup result, set only in execute's onNext. It stays null until the first lookup
     * succeeds.
     */
    private CallUrlInfoRestData data;

    /**
     * Audio-video by default. The call overloads overwrite it, while anonymousCall and
     * callWithSettings leave whatever value an earlier attempt set.
     */
    private CallMode callMode = CallMode.CallMode_AudioVideo;
    private boolean allowRingReminder = true;
    private boolean allowCameraControl = true;
    private boolean isPublicNemo;
    private String liveId;
    /**
     * When non-null it replaces the server's display name on userDevice only. The saved call
     * record still takes its name from data.
     */
    private String hardcodeDisplayName; // used to show a friendly name

    /**
     * Counts wrong passwords typed into the dialog during this attempt. A failed saved password is
     * not counted, and a successful check resets the count to 0.
     */
    private int errorTimes;

    /**
     * These four flags are set only by anonymousCall and the callWithSettings overloads. The call
     * overloads do not reset them, so values from an earlier attempt on the same instance carry
     * into later intents.
     */
    private boolean audioMute = false;
    private boolean videoMute = false;
    private boolean callWithSetting = false;
    private boolean anonymousCall = false;
    private boolean localSavedPwd = false;

    /**
     * Every later step dereferences activity, for permission checks, dialogs, toasts and starting
     * the call screen.
     */
    public MakeCallManager(FragmentActivity activity) {
        this.activity = activity;
        db = new DatabaseAccessor();
    }

    /**
     * Chains to call(number, "") and then call(number, "", null), ending with an empty password,
     * no live id and audio-video mode.
     */
    public void call(String number) {
        call(number, "");
    }

    /**
     * Passes a null password, so execute's password branch falls back to a saved record or the
     * dialog.
     */
    public void call(String number, CallMode allowAudioOnly) {
        call(number, null, allowAudioOnly, null, true, true, false,
                null);
    }

    /**
     * Same path as call(number, pwd), with no live id.
     */
    public void callWithPassword(String number, String pwd) {
        call(number, pwd, null);
    }

    public void call(String number, String pwd) {
        call(number, pwd, null);
    }

    public void call(String number, String pwd, String liveId) {
        call(number, pwd, CallMode.CallMode_AudioVideo, liveId, true, true, false,
                null);
    }

    /**
     * Full form behind the call overloads. It marks the attempt as non-anonymous, stores every
     * argument, then runs the permission gate before the lookup.
     */
    public void call(String number, String pwd, CallMode callMode, String liveId, boolean allowRingReminder,
        boolean allowCameraControl, boolean isPublicNemo,
                     String hardcodeDisplayName) {
        anonymousCall = false;
        this.number = number;
        this.liveId = liveId;
        this.allowRingReminder = allowRingReminder;
        this.allowCameraControl = allowCameraControl;
        this.isPublicNemo = isPublicNemo;
        this.hardcodeDisplayName = hardcodeDisplayName;
        this.callMode = callMode;
        this.pwd = pwd;
        L.i(TAG,"execute: call 113");
        // Below Android 6.0, permissions are granted at install time, so the lookup starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGetPermission = isGetPermission();
            if (isGetPermission) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    /**
     * Unlike the call overloads, the anonymous flag comes from the caller and callWithSetting is
     * forced on. Live id is cleared, and the password is the one passed in.
     */
    public void anonymousCall(String number, String pwd,boolean audioMute,boolean videoMute,boolean anonymousCall) {
        this.number = number;
        this.liveId = "";
        this.pwd = pwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        this.anonymousCall = anonymousCall;
        L.i(TAG,"execute: call 140");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGetPermission = isGetPermission();
            if (isGetPermission) {
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }
    }

    /**
     * Clears the password, so a protected number is answered from a saved call record or the
     * password dialog.
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute) {
        this.number = number;
        this.anonymousCall = false;
        this.liveId = "";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        L.i(TAG,"execute: call 168");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGetPermission = isGetPermission();
            if (isGetPermission) {
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }
    }

    /**
     * Same as the three-argument form, and it also records localSavedPwd.
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute, boolean localSavedPwd) {
        this.number = number;
        this.anonymousCall = false;
        this.liveId = "";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        this.localSavedPwd = localSavedPwd;
        L.i(TAG,"execute: call 196");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGetPermission = isGetPermission();
            if (isGetPermission) {
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }
    }

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted. Either one missing triggers the
     * runtime request.
     */
    private boolean isGetPermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission(final boolean anonymousCall) {
        // A finishing activity cannot host the permission request or the follow-up dialog, so the
        // attempt just stops.
        if (activity.isFinishing())return;
        try {
            new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest
                    .permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    // RxPermissions emits a single Boolean for a multi-permission request, true
                    // only when every requested permission was granted.
                    if (granted) {
                        MakeCallManager.this.execute(false);
                    } else {
                        if (activity.isFinishing()) return;

                        // On denial the user gets a dialog whose primary button opens the app's
                        // permission settings. The second button does nothing, so the attempt ends
                        // with no call and no logout.
                        DoubleButtonDialog.show(
                                activity.getSupportFragmentManager(),
                                activity.getString(R.string.permission_request),
                                activity.getString(R.string.permission_camera_and_audio_tips),
                                null, null, new DoubleButtonDialog.OnButtonClickListener() {
                                    @Override
                                    public void onPrimaryButtonClicked(Button btn) {
                                        PermissionUtils.gotoPermissionSettings(activity);
                                    }

                                    @Override
                                    public void onSecondButtonClicked(Button btn) {

                                    }
                                }, activity.getString(R.string.permission_camera_and_audio_tips));
                    }
                }
            });
        }catch (Exception e){
            // Any exception while building the request is only logged, and the attempt stops
            // silently.
            L.i(TAG,"Exception:"+e.getMessage());
        }

    }

    /**
     * make sure activity is not null
     */
    private void execute(boolean anonymous) {
        // The progress dialog appears only when the activity is a BaseActivity, and each of the
        // three callbacks below hides it again.
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showProgressDialog(R.string.waiting_connecting);
        }

        // The lookup result arrives as an untyped object, and onNext converts it before deciding
        // how to proceed.
        ShareApi.getInstance().getCallUrlInfo(number).subscribe(new HttpSubscriber<Object>("getCallUrlInfo") {
            @Override
            public void onException(Throwable e) {

                if (MakeCallManager.this.activity instanceof BaseActivity) {
                    ((BaseActivity) MakeCallManager.this.activity).hideProgressDialog();
                }

                // Network or parsing failure ends the attempt with a generic query-error toast.
                ToastUtils.show(activity, R.string.query_dial_number_error);

                // An anonymous session is logged out because no call will follow.
                anonymousLogout();
            }

            @Override
            public void onHttpError(HttpException e, String message,boolean isJSON) {

                super.onHttpError(e, message,isJSON);
                // The status code is moved onto the main thread before hiding the dialog and
                // showing a toast. The logout at the end of this method runs outside that chain,
                // so it can happen before the toast appears.
                Observable.just(e.code()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {

                                if (MakeCallManager.this.activity instanceof BaseActivity) {
                                    ((BaseActivity) MakeCallManager.this.activity).hideProgressDialog();
                                }

                                // HTTP 400 means the server rejected the number itself, so the
                                // user sees the invalid-number message. Any other status gets the
                                // generic query error.
                                if (e.code() == 400) {
                                    ToastUtils.show(activity,
                                            R.string.dial_error_invalid_nemo_number);
                                } else {
                                    ToastUtils.show(activity,
                                            R.string.query_dial_number_error);
                                }
                            }
                        });

                anonymousLogout();
            }

            @Override
            public void onNext(Object code, boolean isJSON) {
                if (MakeCallManager.this.activity instanceof BaseActivity) {
                    ((BaseActivity) MakeCallManager.this.activity).hideProgressDialog();
                }

                // userDevice is reset here and rebuilt from data in executeMakeCall.
                userDevice = new UserDevice();
                // Serializing to JSON and parsing back turns whatever generic structure the HTTP
                // layer produced into CallUrlInfoRestData.
                data = JsonUtils.fromJson(JsonUtils.toJson(code), CallUrlInfoRestData.class);
                L.i(TAG, "onDone: data:" + data.toString());

                // PSTN numbers are not dialed through this flow. Only a hint toast is shown, with
                // no call and no logout.
                if (data != null && "PSTN".equals(data.getNumberType())) {
                    showPSTNHint(activity);
                } else if (!db.isMyCMRNumber(number) && data.isEnablePwd()) {
                    // With no password from the caller, the one stored with a previous call record
                    // for this number is tried.
                    if (LocaleUtil.isEmpty(pwd)) {
                        CallRecord callRecord = db.queryCallRecordByNumber(number);
                        if (callRecord != null) {
                            pwd = callRecord.getRoompwd();
                            L.i(TAG, "callRecord pwd:******");
                        }
                    }
                    // Any non-empty password, whether passed in or saved, goes through
                    // checkPwd(true). A wrong one therefore reopens the dialog instead of counting
                    // as a failed try.
                    if (LocaleUtil.isNotEmpty(pwd)) {
                        checkPwd(true);
                    } else {
                        if (activity == null || activity.isFinishing()) {
                            L.e(TAG, "activity is null or is finishing.");

                            return;
                        }
                        // No password is known at all, so the user is asked to type one.
                        showEnterPwd();
                    }
                } else {
                    L.i(TAG, "isMyCMRNumber:" + db.isMyCMRNumber(number));
                    L.i(TAG, "isEnablePwd:" + data.isEnablePwd());
                    L.i(TAG, "execute call");
                    // No password is needed, so the call starts directly.
                    executeMakeCall();
                }
            }
        });
    }

    /**
     * The toast is posted to the main thread because this runs from the HTTP callback.
     */
    private void showPSTNHint(final FragmentActivity activity) {
        Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                ToastUtils.show(activity, R.string.dial_error_invalid_nemo_number);
            }
        });
    }

    /**
     * Logs out only when this attempt is anonymous and the activity is the anonymous-attend
     * screen. A RemoteException from the service is printed and otherwise ignored.
     */
    private void anonymousLogout(){
        if(this.anonymousCall && this.activity instanceof AnonymousAttendConferenceActivity){
            try {
                L.i(TAG,"this is an anonymous call, should logout when cancel call");
                ((AnonymousAttendConferenceActivity) this.activity).getAIDLService().logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isSavedPass decides what a wrong password does. True reopens the entry dialog without
     * counting. False counts a failure and shows a retry or limit prompt.
     */
    private void checkPwd(final boolean isSavedPass) {
        // Logs mask the password, here and in onDone, so only the number appears in clear.
        L.i(TAG, "check pwd:******" + ",number:" + number);
        ShareApi.getInstance().checkConferencePwd(number, pwd)
                .subscribe(new RequestObserver<Object>("checkConferencePwd") {
                    @Override
                    public void onException(Throwable e) {
                        L.e(TAG,e);
                        // A network failure only shows a toast, with no dialog and no anonymous
                        // logout.
                        ToastUtils.show(activity, R.string.query_dial_number_error);
                    }

                    @Override
                    public void onHttpError(HttpException e, String message,boolean isJSON) {
                        super.onHttpError(e, message,isJSON);
                        if (isSavedPass) {
                            if (activity == null || activity.isFinishing()) {
                                L.e(TAG, "activity is null or is finishing.");

                                return;
                            }
                            showEnterPwd();
                        } else {
                            // The counter is incremented on the callback thread, then its value is
                            // passed to the main thread for the prompt.
                            errorTimes++;
                            Observable.just(errorTimes).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer errorTimes) {

                                            // Only an exact count of 3 shows the limit prompt.
                                            // With three wrong typed passwords in a row, the first
                                            // two show the retry prompt and the third shows the
                                            // limit prompt, which has only a confirm button.
                                            if (errorTimes == 3) {
                                                showMaxRetryTimesPrompt();
                                            } else if (activity == null || activity.isFinishing()) {
                                                L.e(TAG, "activity is null or is finishing.");
                                            } else {
                                                showErrorPwdPrompt();
                                            }
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onNext(Object code, boolean isJSON) {
                        L.i(TAG, "checkPwd code:" + JsonUtils.toJson(code));
                        // Resetting the count means a later attempt starts with a fresh three
                        // tries.
                        errorTimes = 0;
                        executeMakeCall();
                    }
                });
    }

    /**
     * Requires data and its number type to be non-null. CONFERENCE and VIRTUALNEMO get conference
     * wording, and every other type gets device wording.
     */
    private boolean isConference() {
        return data.getNumberType().equals("CONFERENCE") || data.getNumberType().equals("VIRTUALNEMO");
    }

    /**
     * The second button id is 0, so the prompt has one button. Pressing it ends the attempt and
     * logs out an anonymous session.
     */
    private void showMaxRetryTimesPrompt() {
        String message = isConference() ? activity.getString(R.string.conf_password_validation_limit) :
                activity.getString(R.string.nemo_password_validation_limit);
        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                if(anonymousCall && activity instanceof AnonymousAttendConferenceActivity){
                    try {
                        L.i(TAG,"this is an anonymous call, should logout when cancel call");
                        ((AnonymousAttendConferenceActivity) activity).getAIDLService().logout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, activity.getString(R.string.dialog_alert_title),
                message, R.string.sure, 0);
    }

    /**
     * Confirm reopens the password dialog for another try. Cancel ends the attempt and logs out an
     * anonymous session.
     */
    private void showErrorPwdPrompt() {
        String message = isConference() ? activity.getString(R.string.conference_pwd_error):
                activity.getString(R.string.xiaoyu_pwd_error);
        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(), () -> showEnterPwd(), ()->{
            if(anonymousCall && activity instanceof AnonymousAttendConferenceActivity){
                try {
                    L.i(TAG,"this is an anonymous call, should logout when cancel call");
                    ((AnonymousAttendConferenceActivity) activity).getAIDLService().logout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, activity.getString(R.string.dialog_alert_title),
                message, R.string.sure, R.string.cancel);
    }

    private void showEnterPwd() {
        // Dialogs cannot be shown on a finishing activity, so the attempt quietly stops.
        if (activity == null || activity.isFinishing()) {
            L.i(TAG, "activity state is not allow popup dialog!");
            return;
        }

        DialogManager.getInstance().showPasswordDialog(activity.getSupportFragmentManager(), activity.getString(R.string.input_room_pwd), new PasswordDialog.PasswordListener() {

            @Override
            public void onCloseClicked(ImageView view) {
                // Closing the dialog hides the soft keyboard and ends the attempt. An anonymous
                // session is logged out.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                anonymousLogout();
            }

            @Override
            public void onPassword(String password) {
                // The typed password replaces any earlier one. Only its length is logged, and it
                // is then checked as a typed entry, so failures count.
                pwd = password;
                if (pwd != null) {
                    L.i(TAG, "input pwd.length = " + pwd.length());
                }
                checkPwd(false);
            }

        }, "roomPassword");
    }

    /**
     * Builds the peer object, writes the call record, announces the state change and launches the
     * call screen from data and the stored fields.
     */
    private void executeMakeCall() {
        userDevice = new UserDevice();
        userDevice.setNemoNumber(number);
        userDevice.setType(2);
        userDevice.setAvatar(data.getAvatar());
        // The device id is the value RemoteUri extracts from the call URL, parsed with 0L as the
        // fallback argument. The record's device id below uses the same rule.
        userDevice.setId(LocaleUtil.parseLong(RemoteUri.getUriValue(data.getCallUrl()),0L));
        userDevice.setPublicNemo(isPublicNemo);

        if (hardcodeDisplayName != null) {
            userDevice.setDisplayName(hardcodeDisplayName);
        } else {
            userDevice.setDisplayName(data.getDisplayName());
        }

        CallRecord record = new CallRecord();
        record.setRoompwd(pwd);
        record.setDailNumber(number);
        // The two service numbers get a local display name instead of the server's.
        if (number.equals(CallConst.CLOUD_VIDEO_SERVICE_NUMBER)) {
            record.setDisplayName(activity
                    .getString(R.string.callCloudVideoServiceCenter));
        }else if(number.equals(CallConst.CUSTOMER_SERVICE_NUMBER)){
            record.setDisplayName(activity.getString(R.string.callServiceCenter));
        }  else {
            record.setDisplayName(data.getDisplayName());
        }

        // The flavor is always rflink, so 400100 always gets this fixed name, replacing the one
        // chosen above.
        if (BuildConfig.FLAVOR.equals("rflink") && number.equals(CallConst.RF_CUSTOMER_SERVICE_NUMBER)) {
            record.setDisplayName("示例服务中心");
        }

        // Start time is taken when the record is built, before the call screen opens.
        record.setStartTime(System.currentTimeMillis());
        record.setUserPictureUrl(data.getAvatar());
        record.setDeviceId(LocaleUtil.parseLong(RemoteUri.getUriValue(data.getCallUrl()),0L));
        record.setRemoteUrl(data.getCallUrl());
        // Computed once and reused for the isCurrentNumber extra and the final log line.
        boolean isMyCMRNumber = db.isMyCMRNumber(number);

        boolean isVirtualConf = false;
        int callType;
        String remoteUrl = data.getCallUrl();

        UserProfile userProfile = null;

        // The number type chooses both the callType extra and the record's device type.
        String deviceTypeStr = data.getNumberType();
        switch (deviceTypeStr) {
            case "APP":
            case "SOFT":
                callType = 2;//softclient
                userProfile = new UserProfile();
                userProfile.setProfilePicture(data.getAvatar());
                userProfile.setDisplayName(data.getDisplayName());
                userProfile.setId(LocaleUtil.parseLong(RemoteUri.getUriValue(data.getCallUrl()),0L));
                userProfile.setCellPhone(number);
                record.setDeviceType(DeviceType.SOFT.getValue());
                // Clearing userDevice sends these types down the profile branch when the intent is
                // filled.
                userDevice = null;
                break;
            case "TVBOX":
                callType = 7;//tv box
                record.setDeviceType(DeviceType.TVBOX.getValue());
                break;
            case "NEMO":
            case "VIRTUALNEMO":
            case "PSTN":
                callType = 1;//Nemo, Virtual Nemo or PSTN
                record.setDeviceType(DeviceType.HARD.getValue());
                break;
            case "H323":
                callType = 5;//h323
                // When the server gives no name, the part after "##" becomes the name on both the
                // device and the record, so "1234##Room" yields "Room".
                if (data.getDisplayName() == null && number.contains("##")) {
                    String displayName = number.substring(number.indexOf("##") + "##".length());
                    userDevice.setDisplayName(displayName);
                    record.setDisplayName(displayName);
                }
                record.setDeviceType(DeviceType.H323.getValue());
                break;

            case "CONFERENCE":
                callType = 4; //会议号
                isVirtualConf = true;
                // Conference numbers are always flagged virtual. callType stays 4 for group device
                // types and drops to 3 otherwise.
                if (!DeviceType.isGroup(data.getDeviceType())) {
                    callType = 3;
                }
                record.setDeviceType(DeviceType.CONFNO.getValue());
                break;
            case "BRUCE":
                callType = 6;//BRUCE_HARD
                record.setDeviceType(DeviceType.BRUCE.getValue());
                break;
            case "PSTNGW":
                callType = 11;
                record.setDeviceType(DeviceType.PSTNGW.getValue());
                break;
            // Unknown number types are treated like hardware devices, with callType 1.
            default:
                callType = 1;
                record.setDeviceType(DeviceType.HARD.getValue());
                break;
        }

        record.setCallType(callType);
        // Status is set to 1 before the record is stored.
        record.setCallStatus(1);
        L.e(TAG, "call: " + record.toString());
        // The record is written before the CALL_STATE_CHANGE broadcast below goes out.
        db.createOrUpdateCallRecord(record);

        Intent stateIntent = new Intent();
        stateIntent.setAction(IntentActions.Receiver.CALL_STATE_CHANGE);
        activity.sendBroadcast(stateIntent);

        Intent intent = new Intent(activity, JalrovikCallActivity.class);

        // conference numbers carry the password inside the remote url
        if (remoteUrl.contains("@CONFNO") && !TextUtils.isEmpty(pwd)) {
            // Splices the password before the first "@". For example, "abc@CONFNO" with password
            // "99" becomes "abc**99@CONFNO".
            int index = remoteUrl.indexOf("@");
            remoteUrl = remoteUrl.substring(0, index) + "**" + pwd + remoteUrl.substring(index, remoteUrl.length());
        }

        // APP and SOFT pass the profile built above. Every other type passes userDevice.
        if (userProfile != null) {
            // The profile branch uses the dialed number, stored as the cell phone, as the extra
            // number with the "app_telephone" source. The device branch passes an empty number
            // with "app_contact".
            CallIntent.putExtra(intent, IntentActions.Call.OUTGOING, userProfile, null, PeerType.PeerType_Peer, callMode,
                    remoteUrl, userProfile.getCellPhone(), "app_telephone");
        } else {
            CallIntent.putExtra(intent, IntentActions.Call.OUTGOING, null, userDevice, PeerType.PeerType_Peer, callMode,
                    remoteUrl, "", "app_contact");
        }
        // Every mode except observer is flagged as SVC or hardware.
        if (callMode != CallMode.CallMode_Observer) {
            intent.putExtra("isSvcOrHard", true);
        }

        intent.putExtra("isVirtualConference", isVirtualConf);
        // The conference name comes from the server data, not from hardcodeDisplayName.
        intent.putExtra("virtualConferenceName", data.getDisplayName());
        intent.putExtra("callee_uri_alias", data.getAlias());
        intent.putExtra("callWithSetting",callWithSetting);
        intent.putExtra("callSettingAudioMute",audioMute);
        intent.putExtra("callSettingVideoMute",videoMute);
        intent.putExtra("anonymousCall",anonymousCall);
        intent.putExtra("isGroupVc", false);
        // A new-task flag is set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("callType", callType);
        intent.putExtra("callNumber", number);
        // The live id is added only when non-empty. callWithSettings and anonymousCall set it to
        // "", so their intents never carry one.
        if(LocaleUtil.isNotEmpty(liveId)) {
            intent.putExtra("liveId", liveId);
        }
        intent.putExtra("isCurrentNumber", isMyCMRNumber);
        intent.putExtra("key_ring_reminder", allowRingReminder);
        intent.putExtra("key_control_camera", allowCameraControl);
        activity.startActivity(intent);

        L.i(TAG, "[END] make call, number: " + number + ":myCMRNumber:" + isMyCMRNumber);
    }

}
