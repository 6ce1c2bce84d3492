/*
 * Drives one call screen: the constructor reads the call's action, mode, remote URI and peer type
 * from the launching intent, or from a call bean saved in preferences when a call is running in
 * the background. When the remote service connects, and the view was already marked ready,
 * onServiceConnected sets up the local preview and then dials, resumes or presents the call. User
 * actions (accept, reject, cancel) and service events (incoming call, extra call, make-call
 * result, disconnect) write call records through the service and keep the set of live call indexes
 * in step. The presenter also polls statistics on the shared handler, fills participant pictures
 * through caches, and builds custom-layout JSON from the last roster, the chairman URI, the forced
 * layout id and the quality flag. Views, camera objects and the conference listener are injected
 * through setters and must be set before the paths that use them run.
 */
package com.valvirex.android.call.presenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.presenter.callback.CallViewCallback;
import com.valvirex.android.presenter.camera.CameraController;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.activity.call.CallBean;
import com.valvirex.android.activity.call.LayoutStatus;
import com.valvirex.android.activity.call.view.content.ContentRxProcessor;
import com.valvirex.android.activity.call.view.content.ContentTxProcessor;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.CallPreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PreferencesUtils;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.android.view.dialog.NemoCaptureShareDialog;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.call.customlayout.CustomLayoutElement;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.valvirex.shared.call.customlayout.Reso;

import com.jalrovik.common.widget.toast.ToastUtils;

import android.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.camera.CameraHelper;
import vulture.settings.CallSettings;

/**
 * Extends BasePresenter, whose inherited service field is assigned in onServiceConnected and
 * returned by getService; until then getService returns whatever that field holds, and most
 * methods below skip their work when it is null.
 */
public class CallPresenter extends BasePresenter {

    private static final String TAG = "CallPresenter";

    /**
     * Preference key for the remote URI that the constructor saves; onUserAccept and onUserReject
     * read it back when savedUri is empty.
     */
    private static final String URI_KEY = "uri_key";

    /**
     * Delay in milliseconds between statistics-map polls; refreshMap re-posts itself with it, so 2
     * * 1000 gives one poll every two seconds.
     */
    private static final int REFRESH_INTERVAL_MS = 2 * 1000;

    /**
     * Delay in milliseconds between polls in refreshStatistics, which re-posts itself only while
     * the service returns data.
     */
    private static final int STATISTICS_INTERVAL_MS = 2 * 1000;

    private CallActivity activity;

    private Handler handler;

    private ContentRxProcessor contentRx;

    private ContentTxProcessor contentTx;

    private CameraController cameraManager;

    private CameraHelper cameraHelper;

    private CallViewCallback viewCallback;

    /**
     * Set by the view side through setViewReady; onServiceConnected runs its setup only if this is
     * already true when the service connects.
     */
    private AtomicBoolean viewReady = new AtomicBoolean(false);

    private AtomicBoolean serviceReady = new AtomicBoolean(false);

    private UserProfile userProfile = null;

    /**
     * When true, the outgoing path in onServiceConnected shows the ongoing-call view and neither
     * opens the camera nor shows the outgoing view.
     */
    private boolean ongoingSession = false;

    /**
     * Device avatars keyed by device id. fillAvatars also stores null for devices without an
     * avatar, so containsKey, not a null get, decides whether a lookup is still needed.
     */
    private Map<Long, String> avatarCache = new HashMap<>();

    /**
     * Used as a set of live call indexes: each key maps to itself. dropCall ends every value in
     * it, onUserAccept answers valueAt(0), and onCallDisconnected deletes indexes that are not the
     * current call.
     */
    private SparseIntArray callIndexes = new SparseIntArray();

    /**
     * Together with callCanceled, decides whether onCallDisconnected writes a record for the
     * current call; the incoming path sets it true and callCanceled false.
     */
    private AtomicBoolean callConnected = new AtomicBoolean(false);

    private AtomicBoolean callCanceled = new AtomicBoolean(false);

    /**
     * Cleared by dropCall and onCallDisconnected. The shared instance is handed out by
     * getHangingUp so other classes can set it.
     */
    private AtomicBoolean hangingUp = new AtomicBoolean(false);

    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private String peerUri = null;

    private CallView callView;

    private LayoutView layoutView;

    /**
     * Prompt dialogs for extra incoming calls, keyed by call index so dismissDialog can close the
     * right one when that call ends.
     */
    private SparseArray<AlertDialog> dialogs = new SparseArray<>();

    /**
     * Profile pictures keyed by user id, filled by fillProfilePictures; null values mark ids
     * already looked up without a picture.
     */
    private Map<Long, String> profilePictureCache = new HashMap<>();

    private StatisticsRender statisticsRender;

    private String chairmanUri = "";

    private String remoteUriString;

    private int layoutIndex;

    /**
     * Only stored and returned here; nothing in this class reads it to change behaviour.
     */
    private boolean layoutLocked;

    /**
     * Participant id to enlarge in the no-content layout; 0 or less means no forced layout, and
     * resetForceLayoutId restores 0.
     */
    private int forceLayoutId;

    private RosterInfo rosterInfo;

    private String conferenceNo;

    private CallMode callMode;

    private String action;

    private String liveId;

    private String callerNumber;

    private RemoteUri remoteUri;

    private String groupVc;

    private String groupName;

    /**
     * Picks the resolutions in the custom layout, for example 720P_NORMAL instead of 1080P for the
     * content sender. setLayoutIndex clears it whenever the layout index changes.
     */
    private boolean highQuality;

    /**
     * Current participant tiles shown by layoutView. It stays null until set or until
     * addMoreParticipants creates it.
     */
    private ArrayList<SDKLayoutInfo> layoutInfos;

    private CallBean callBean;

    private String remoteName;

    private String savedUri;

    private PeerType peerType;

    private String pendingId;

    private int callIndex;

    /**
     * Self-rescheduling poll tasks; each removes its pending copy before posting again, so at most
     * one of each waits on the handler.
     */
    private Runnable mapRefresher = () -> refreshMap();

    private Runnable statisticsRefresher = () -> refreshStatistics();

    private ConferenceListener callListener;

    public ArrayList<SDKLayoutInfo> getLayoutInfos() {
        return layoutInfos;
    }

    public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }

    public String getConferenceNo() {
        L.i(TAG, "getConferenceNo dev:" + conferenceNo);
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
        L.i(TAG, "setConferenceNo: dev" + conferenceNo);
    }

    /**
     * Must be set before an incoming call carrying a caller number reaches onServiceConnected,
     * which calls onConferenceNo without a null check.
     */
    public void setCallListener(ConferenceListener callListener){
        this.callListener = callListener;
    }

    public void setPeerUri(String peerUri) {
        this.peerUri = peerUri;
    }

    /**
     * Returns the shared AtomicBoolean itself rather than its value, so callers can both read and
     * change the flag.
     */
    public AtomicBoolean getHangingUp() {
        return hangingUp;
    }

    public void setCallConnected(boolean connected) {
        callConnected.set(connected);
    }

    public void setCallCanceled(boolean canceled) {
        callCanceled.set(canceled);
    }

    public CallPresenter(CallActivity activity, Handler handler, CallViewCallback viewCallback, ContentRxProcessor
            contentRx, ContentTxProcessor contentTx) {
        this.activity = activity;
        this.handler = handler;
        this.contentRx = contentRx;
        this.contentTx = contentTx;
        this.viewCallback = viewCallback;

        // The saved call bean is read first because the background-call override below replaces
        // several intent values with its fields.
        callBean = CallPreferences.getInstance().getCallBean();

        // The intent's values are the defaults for an ordinary launch. liveId falls back to "" so
        // notifyLiveId can test for emptiness.
        callMode = CallIntent.getCallMode(getIntent());
        action = getIntent().getAction();
        liveId = LocaleUtil.valueOrDefault(getIntent().getStringExtra("liveId"), "");
        remoteName = getIntent().getStringExtra("remoteName");
        savedUri = CallIntent.getRemoteUriString(getIntent());
        // Saved to preferences so a later accept or reject can rebuild the remote URI if savedUri
        // is empty at that time.
        PreferencesUtils.putString(activity, URI_KEY, savedUri);
        peerType = CallIntent.getPeerType(getIntent());

        // A call already running in the background overrides the intent's values
        if (null != callBean && callBean.isRunningBackGround()) {
            // The bean's call info supplies the name and peer type, so a background bean must
            // carry non-null call info.
            action = callBean.getAction();
            callMode = callBean.getCallMode();
            savedUri = callBean.getRemoteUri();
            remoteName = callBean.getCallInfo().getRemoteName();
            peerType = callBean.getCallInfo().getPeerType();
        }
    }

    public void setRemoteUriString(String remoteUriString) {
        this.remoteUriString = remoteUriString;
    }

    public void setCameraHelper(CameraHelper cameraHelper) {
        this.cameraHelper = cameraHelper;
    }

    public void setCameraManager(CameraController cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setCallView(CallView callView) {
        this.callView = callView;
    }

    public void setLayoutView(LayoutView layoutView) {
        this.layoutView = layoutView;
    }

    public void setStatisticsRender(StatisticsRender statisticsRender) {
        this.statisticsRender = statisticsRender;
    }

    /**
     * Returns null only when there is no activity; most callers below dereference the result
     * directly.
     */
    private Intent getIntent() {
        return activity != null ? activity.getIntent() : null;
    }

    /**
     * Returns null when no user profile is loaded yet. Otherwise it builds a tile in the received
     * state with the fixed source id "LocalPreviewID", the user's name and picture, and a
     * participant id cast from the long user id to int. The video-mute state comes from the intent
     * extra "callSettingVideoMute", and a muted tile is marked as muted by the user.
     */
    private SDKLayoutInfo buildLocalPreviewInfo() {
        if (null == userProfile) {
            return null;
        }

        SDKLayoutInfo preview = new SDKLayoutInfo();
        preview.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
        preview.setDataSourceID("LocalPreviewID");
        preview.setRemoteName(userProfile.getDisplayName());
        preview.setRemotePicture(userProfile.getProfilePicture());
        preview.setParticipantId((int) userProfile.getId());
        preview.setRemoteType(DeviceType.SOFT);

        preview.setVideoMute(getIntent().getBooleanExtra("callSettingVideoMute", false));
        if (preview.isVideoMute()) {
            preview.setVideoMuteReason(SDKLayoutInfo.MuteReason.MuteByMyself);
        }
        return preview;
    }

    public void handleAddingCall(final int callIndex, CallInfo callInfo) {
        // Registered first, so the extra call is part of callIndexes (and of dropCall) whether it
        // is auto-answered, accepted or rejected.
        this.getCallIndexes().put(callIndex, callIndex);
        L.i(TAG, "handleAddingCall callnumber:==" + callInfo.getCallerNumber());
        // With auto-answer on, the call starts at once using the remote URI and peer type of the
        // launching intent, not of callInfo. A RemoteException falls through to showing the
        // prompt.
        if (new CallSettings(activity).isAutoAnswer()) {
            try {
                Intent intent = getIntent();
                PeerType peerType = CallIntent.getPeerType(intent);
                String remoteUri = CallIntent.getRemoteUriString(intent);
                getService().startCall(false, callIndex, remoteUri, peerType, CallMode.CallMode_AudioVideo, false);
                return;
            } catch (RemoteException e) {
            }
        }

        // The name shown starts as the remote name and is replaced by the profile's display name,
        // or the device's name if there is no profile. An id that does not parse becomes -1 for
        // both lookups.
        String caller = callInfo.getRemoteName();
        try {
            RemoteUri uri = new RemoteUri(callInfo.getRemoteURI());
            UserProfile userProfile = getService().getUserProfile(LocaleUtil.parseLong(uri.getUriValue(), -1));
            if (userProfile != null) {
                caller = userProfile.getDisplayName();
            } else {
                UserDevice userDevice = getService().getUserDevice(LocaleUtil.parseLong(uri.getUriValue(), -1));
                if (userDevice != null) {
                    caller = userDevice.getDisplayName();
                }
            }

        } catch (RemoteException e) {
        }

        // Accept starts the call with the intent's URI and peer type in audio-video mode; reject
        // drops it with an empty reason. Both then dismiss the dialog and remove it from dialogs.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_new_call)
                .setMessage(activity.getResources().getString(R.string.prompt_new_call, caller))
                .setPositiveButton(R.string.button_text_accept, (dialog1, which) -> {
                    try {
                        Intent intent = getIntent();
                        PeerType peerType = CallIntent.getPeerType(intent);
                        String remoteUri = CallIntent.getRemoteUriString(intent);
                        getService().startCall(false, callIndex, remoteUri, peerType, CallMode.CallMode_AudioVideo,
                                false);
                    } catch (RemoteException e) {
                    }
                    dialog1.dismiss();
                    dialogs.delete(callIndex);
                }).setNegativeButton(R.string.button_text_reject, (dialog1, which) -> {
                    try {
                        getService().dropCall(callIndex, "");
                    } catch (RemoteException e) {
                    }
                    dialog1.dismiss();
                    dialogs.delete(callIndex);
                }).create();
        // Touching outside does not close the prompt, so only its buttons or dismissDialog can
        // remove it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stored by call index so onCallDisconnected can close it through dismissDialog if the
        // caller hangs up first.
        dialogs.append(callIndex, dialog);
    }

    /**
     * Sets the ready flag before checking both flags, so the setup below runs only when
     * setViewReady(true) came earlier. Any RemoteException from setServiceFlag or the first
     * profile fetch skips the setup entirely.
     */
    @Override
    public void onServiceConnected(IServiceAIDL aidl) {
        setServiceReady(true);
        service = aidl;
        try {
            setServiceFlag();
            // The profile is fetched before the ready check, so getUserProfile and
            // buildLocalPreviewInfo have data even when the setup is skipped.
            userProfile = service.getUserProfileCurrent();

            if (viewReady.get() && serviceReady.get()) {
                try {
                    // Fetched again and used for the preview, content processors and local URI.
                    // Any failure here is logged and the call flow below still runs.
                    userProfile = this.getService().getUserProfileCurrent();
                    SDKLayoutInfo localPreview = buildLocalPreviewInfo();
                    layoutView.setLocalLayoutInfo(localPreview);
                    contentRx.setUserId(userProfile.getId());
                    contentTx.setUserId(userProfile.getId());
                    layoutView.setLocalUri(RemoteUri.generateUri(String.valueOf(userProfile.getId()), DeviceType.SOFT));
                } catch (Exception e) {
                    L.e(TAG, e);
                }

                L.i(TAG, "onViewAndServiceReady");

                // Outgoing: show the ongoing or outgoing view, then dial only when the service has
                // no call session; otherwise resume that session.
                if (IntentActions.Call.OUTGOING.equals(action)) {
                    if (ongoingSession) {
                        callView.showOngoingCall();
                    } else {
                        // The camera opens only when the user did not start with video muted;
                        // cameraManager is used when set, otherwise cameraHelper must be set.
                        if (getIntent() != null && !getIntent().getBooleanExtra("callSettingVideoMute", false)) {
                            if (cameraManager != null) {
                                cameraManager.openCamera();
                            } else {
                                cameraHelper.requestCamera();
                            }
                        }
                        callView.showOutgoingCall(getIntent().getExtras());
                    }
                    try {
                        // An existing session means this screen is reattaching to a live call, so
                        // applyOngoingCall restores its index and layout instead of dialing again.
                        CallSession callSession = this.getService().getCallSession();
                        if (callSession == null) {
                            dialOutgoingCall();
                        } else {
                            applyOngoingCall(callSession);
                        }
                    } catch (RemoteException e) {
                        L.e(TAG, e);
                    }
                } else if (IntentActions.Call.INCOMING.equals(action)) {
                    // Incoming: the call index comes from the intent, or from the call bean when a
                    // call runs in the background, and is stored in callIndex, in the view
                    // callback and in callIndexes.
                    try {
                        Bundle bundle = getIntent().getExtras();
                        boolean connected = this.getService().isConnected();
                        int callIndex = CallIntent.getCallIndex(getIntent());
                        if (null != callBean && callBean.isRunningBackGround()) {
                            callIndex = callBean.getCallIndex();
                        }
                        this.callIndex = callIndex;
                        setCallIndex(callIndex);
                        callIndexes.put(callIndex, callIndex);
                        // Needs setRemoteUriString to have been called; the same remoteUri field
                        // is later used by onCallDisconnected to build the record.
                        remoteUri = new RemoteUri(remoteUriString);
                        callerNumber = LocaleUtil.valueOrDefault(getIntent().getStringExtra("caller_number"), "");
                        groupVc = LocaleUtil.valueOrDefault(getIntent().getStringExtra("group_vc"), "");
                        if (null != callBean && callBean.isRunningBackGround()) {
                            callerNumber = LocaleUtil.valueOrDefault(callBean.getCallInfo().getCallerNumber(), "");
                            groupVc = LocaleUtil.valueOrDefault(callBean.getCallInfo().getGroupvc(), "");
                        }

                        L.i(TAG, "onViewAndServiceReady callerNumber :" + callerNumber + ":groupVc:" + groupVc);

                        // A non-empty caller number becomes the conference number and is passed to
                        // the listener.
                        if (!TextUtils.isEmpty(callerNumber)) {
                            setConferenceNo(callerNumber);
                            callListener.onConferenceNo(callerNumber);
                        }
                        // The group name is resolved only for a group call; a lookup failure
                        // leaves groupName as it was.
                        if (LocaleUtil.isNotEmpty(groupVc) && null != this.getService()) {
                            try {
                                groupName = this.getService().getGroupName(groupVc);
                                L.i(TAG, "groupName : " + groupName);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // When the service reports no connection, the activity gets a disconnected
                        // state for this index instead of the incoming view.
                        if (!connected) {
                            activity.onCallStateChanged(this.callIndex, CallState.CALL_STATE_DISCONNECTED, "",
                                    remoteUri.getUri(), null, null);
                        } else {
                            // Adds group keys for group calls. For a hardware caller whose intent
                            // device has no avatar, it adds either the device with a cached avatar
                            // or a freshly fetched device, which is cached and put in the bundle
                            // only when it has an avatar.
                            DeviceType remoteType = RemoteUri.getRemoteTypeByUri(remoteUriString);
                            if (LocaleUtil.isNotEmpty(groupVc)) {
                                bundle.putString("key_group_vc", groupVc);
                                bundle.putString("key_group_name", groupName);
                            } else if (remoteType == DeviceType.HARD) {
                                UserDevice device = CallIntent.getDevice(getIntent());
                                if (device != null && LocaleUtil.isEmpty(device.getAvatar())) {
                                    if (avatarCache.containsKey(device.getId())) {
                                        device.setAvatar(avatarCache.get(device.getId()));
                                        bundle.putParcelable("key_device", device);
                                    } else {
                                        UserDevice userDevice = null;
                                        try {
                                            userDevice = this.getService().getUserDevice(device.getId());
                                        } catch (RemoteException e) {
                                            L.e(TAG, e);
                                        }
                                        if (userDevice != null &&
                                                !LocaleUtil.isEmpty(userDevice.getAvatar())) {
                                            avatarCache.put(device.getId(), userDevice.getAvatar());
                                            bundle.putParcelable("key_device", userDevice);
                                        }
                                    }
                                }

                            }
                            // Marks the call connected and not canceled so that a later
                            // onCallDisconnected for this index writes a call record.
                            callConnected.set(true);
                            callCanceled.set(false);
                            callView.showIncomingCall(bundle);
                        }
                    } catch (RemoteException e) {
                        L.e(TAG, "aidl error", e);
                    }
                }

                try {
                    // Runs for both actions. On the dial path callIndex is whatever it held
                    // before, since dialOutgoingCall does not change it.
                    this.getService().setCallForeground(this.callIndex, true);
                } catch (RemoteException e) {
                    L.e(TAG, e);
                }

                notifyLiveId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when liveId is empty (the constructor's default) or when there is no service.
     */
    public void notifyLiveId() {
        if(LocaleUtil.isNotEmpty(liveId)) {
            IServiceAIDL service = this.getService();
            if (null != service) {
                try {
                    service.setLiveId(liveId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends every call in callIndexes, not only the current one, through hangUp.
     */
    public void onUserCancel() {
        L.i(TAG, "onUserCancel");
        hangUp();
    }

    /**
     * Expects a bundle with the keys written by handleIncomingCall ("key_callIdex",
     * "key_remote_uri", "key_caller_name"). It saves a record with status 2, then starts the call
     * with the final flag true, unlike the other startCall sites here.
     */
    public void handleCallFromBundle(Bundle bundle, PeerType peerType, CallMode callMode) {

        if (this.getService() != null) {
            try {
                int callIndex = bundle.getInt("key_callIdex");
                RemoteUri remoteUri = bundle.getParcelable("key_remote_uri");

                CallRecord record = new CallRecord();
                record.setRoompwd(null);
                // An id that does not parse is stored as device id 0.
                record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
                record.setStartTime(System.currentTimeMillis());
                record.setCallStatus(2);
                // A non-empty groupVc makes the record a group record: its URL is built from
                // groupVc as a CONFNO URI, the group code is the dial number, the call type is 4
                // and the name is groupName. Otherwise it uses the caller's URI, number, type and
                // name.
                if (LocaleUtil.isNotEmpty(groupVc)) {
                    record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    record.setDailNumber(groupVc);
                    record.setCallType(4);
                    record.setDeviceType(DeviceType.GROUP.getValue());
                    record.setDisplayName(groupName);
                } else {
                    record.setRemoteUrl(remoteUri.getUri());
                    record.setDailNumber(callerNumber);
                    record.setCallType(remoteUri.getRemoteType());
                    record.setDeviceType(remoteUri.getRemoteType().getValue());
                    record.setDisplayName(bundle.getString("key_caller_name"));
                }

                saveCallRecord(record);

                this.getService().startCall(false, callIndex, remoteUri.getUri(), peerType, callMode, true);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Saves a record with status 2 and read flag 1 for the caller in the bundle, then drops that
     * one index with reason "busy". Neither step happens without a service, because saveCallRecord
     * also checks for it.
     */
    public void rejectCallWithBusy(Bundle bundle) {
        int callIndex = bundle.getInt("key_callIdex");
        RemoteUri remoteUri = bundle.getParcelable("key_remote_uri");

        CallRecord record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
        record.setStartTime(System.currentTimeMillis());
        record.setHasRead(1);
        record.setCallStatus(3);

        if (LocaleUtil.isNotEmpty(groupVc)) {
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(4);
            record.setDeviceType(DeviceType.GROUP.getValue());
            record.setDisplayName(groupName);
        } else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(bundle.getString("key_caller_name"));
        }

        saveCallRecord(record);

        if (this.getService() != null) {
            try {
                this.getService().dropCall(callIndex, "busy");
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Called for an incoming call while the screen is open. It keeps the caller's URI in peerUri
     * so onCallDisconnected can hide the prompt for this caller. It saves a record with status 3
     * right away, then passes a bundle to the view and shows the incoming prompt.
     */
    public void handleIncomingCall(int callIndex, CallInfo callInfo) {
        try {
            RemoteUri remoteUri = new RemoteUri(callInfo.getRemoteURI());
            peerUri = remoteUri.getUri();
            callerNumber = LocaleUtil.valueOrDefault(callInfo.getCallerNumber(), "");
            // Taken without a default, unlike callerNumber, so groupVc can be null here.
            groupVc = callInfo.getGroupvc();
            if (LocaleUtil.isNotEmpty(groupVc) && null != this.getService()) {
                try {
                    groupName = this.getService().getGroupName(groupVc);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Both the profile and the device are looked up for the same id (or -1 if it does not
            // parse), and either may be null in the bundle.
            UserProfile userProfile = this.getService().getUserProfile(LocaleUtil.parseLong(remoteUri.getUriValue(), -1));
            UserDevice userDevice = this.getService().getUserDevice(LocaleUtil.parseLong(remoteUri.getUriValue(), -1));
            CallRecord record = new CallRecord();
            record.setRoompwd(null);
            record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
            record.setStartTime(System.currentTimeMillis());
            record.setHasRead(1);
            record.setCallStatus(3);
            if (LocaleUtil.isNotEmpty(groupVc)) {
                record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                record.setDailNumber(groupVc);
                record.setCallType(4);
                record.setDeviceType(DeviceType.GROUP.getValue());
                record.setDisplayName(groupName);
            } else {
                record.setRemoteUrl(remoteUri.getUri());
                record.setDailNumber(callerNumber);
                record.setCallType(remoteUri.getRemoteType());
                record.setDeviceType(remoteUri.getRemoteType().getValue());
                record.setDisplayName(callInfo.getRemoteName());
            }

            saveCallRecord(record);

            // These keys are the ones handleCallFromBundle and rejectCallWithBusy read back, so a
            // key changed here must change there too.
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_contact", userProfile);
            bundle.putParcelable("key_device", userDevice);
            bundle.putInt("key_callIdex", callIndex);
            bundle.putParcelable("key_callmode", callInfo.getCallMode());
            bundle.putParcelable("key_remote_uri", remoteUri);
            bundle.putParcelable("key_peer_type", callInfo.getPeerType());
            bundle.putString("key_caller_name", callInfo.getRemoteName());
            bundle.putString("key_group_vc", groupVc);
            bundle.putString("key_group_name", groupName);
            bundle.putString("caller_number", callInfo.getCallerNumber());

            callView.updateIncomingBundle(bundle);
            callView.showIncomingCallPrompt(bundle);

            callView.setIncomingCallVisible(true);
            viewCallback.onIncomingCall();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Restores a live session: shows the in-call view, adopts the session's call index, picks the
     * layout status, and hands the session's layout infos to the activity.
     */
    private void applyOngoingCall(CallSession callSession) {
        L.i(TAG, "applyOnGoingCallSession, callsession:" + callSession);
        callView.showInCallView();
        this.callIndex = callSession.getCallIndex();
        callIndexes.put(this.callIndex, this.callIndex);
        setCallIndex(this.callIndex);

        LayoutStatus layoutStatus = LayoutStatus.SVC_OR_HARD;
        // An observer session is switched to the local audio-video mode when that is what was
        // requested; with any other local mode the screen stays in observer mode. A non-observer
        // session always gets the SVC_OR_HARD layout and opens the camera.
        if (callSession.getCallMode() == CallMode.CallMode_Observer) {
            if (callMode == CallMode.CallMode_AudioVideo) {
                try {
                    this.getService().setCallModeFor(this.callIndex, this.callMode);
                } catch (RemoteException e) {
                    L.e(TAG, e);
                }
            } else {
                layoutStatus = LayoutStatus.OBSERVER;
            }
        }

        if (layoutStatus == LayoutStatus.SVC_OR_HARD) {
            activity.setLayoutStatus(LayoutStatus.SVC_OR_HARD);

            if (cameraManager != null) {
                cameraManager.openCamera();
            } else {
                cameraHelper.requestCamera();
            }
        } else if (layoutStatus == LayoutStatus.OBSERVER) {
            activity.setLayoutStatus(LayoutStatus.OBSERVER);

            try {
                this.getService().setObserverMode(true);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }

        // The layout is applied after the camera and observer mode are set.
        activity.updateLayout(false, false, callSession.getLayoutInfos());
    }

    /**
     * Tells the service the call view is shown. It runs before the ready check in
     * onServiceConnected, so it happens on every service connection.
     */
    private void setServiceFlag() {
        if (service != null) {
            try {
                service.setCallViewShown(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the picture of hardware tiles only. Each device id is fetched once: a failed or empty
     * lookup caches null, so the tile keeps no picture without further service calls. Every remote
     * id that does not parse maps to -1 and shares one cache entry.
     */
    public void fillAvatars(ArrayList<SDKLayoutInfo> layoutInfos) {
        for (SDKLayoutInfo info : layoutInfos) {
            if (info.getRemoteType() == DeviceType.HARD) {
                long remoteId = LocaleUtil.parseLong(RemoteUri.getUriValue(info.getRemoteID()), -1);
                String avatar;
                if (!avatarCache.containsKey(remoteId)) {
                    UserDevice userDevice = null;
                    try {
                        userDevice = this.getService().getUserDevice(remoteId);
                    } catch (RemoteException e) {
                        L.e(TAG, e);
                    }
                    avatar = (userDevice == null || LocaleUtil.isEmpty(userDevice.getAvatar()))
                            ? null : userDevice.getAvatar();
                    avatarCache.put(remoteId, avatar);
                } else {
                    avatar = avatarCache.get(remoteId);
                }
                info.setRemotePicture(avatar);
            }
        }
    }

    /**
     * Dials the URI, phone, local type and aliases from the intent as a peer call in the current
     * callMode, through the activity's service reference. When no profile is loaded, "1" is passed
     * in place of the user's cell phone.
     */
    public void dialOutgoingCall() {
        String remoteUri = CallIntent.getRemoteUriString(getIntent());
        String phone = CallIntent.getRemotePhone(getIntent());
        L.i(TAG, "getRemotePhone " + " phone:" + phone);
        String type = CallIntent.getLocalType(getIntent());
        ArrayList<String> list = CallIntent.getCallAliasString(getIntent());

        try {
            activity.getAIDLService().startCallWithOptions(false, remoteUri, PeerType
                            .PeerType_Peer, callMode, phone, userProfile == null ?
                            "1" : userProfile.getCellPhone(),
                    type, liveId, list);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    @Override
    public IServiceAIDL getService() {
        return service;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setPendingId(String pendingId) {
        this.pendingId = pendingId;
    }

    /**
     * Also pushes the index to the view callback so the view and the presenter agree on the
     * current call.
     */
    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
        viewCallback.setCallIndex(callIndex);
    }

    public int getCallIndex() {
        return callIndex;
    }

    /**
     * Maps a position name, ignoring case, to an index: null or "top" gives 0, "middle" gives 1
     * and "bottom" gives 2. Any other text also gives 0, so "Bottom" returns 2 and "left" returns
     * 0.
     */
    public int parsePosition(String str) {
        int index = 0;
        if (str != null && !str.equalsIgnoreCase("top")) {
            if (str.equalsIgnoreCase("bottom")) {
                index = 2;
            } else if (str.equalsIgnoreCase("middle")) {
                index = 1;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * Shows whatever the service returns, including null when there is no service or the call
     * fails, and then always reschedules, so the loop runs until stopMapRefresh removes it.
     */
    public void refreshMap() {
        Map<String, String> mapData = null;
        if (this.getService() != null) {
            try {
                mapData = this.getService().getCallStatistics();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
        // Called with null when the statistics could not be fetched.
        activity.showCallStatistics(mapData);
        handler.removeCallbacks(mapRefresher);
        handler.postDelayed(mapRefresher, REFRESH_INTERVAL_MS);
    }

    /**
     * Unlike refreshMap, it stops rescheduling as soon as it gets no statistics, so one failed
     * fetch ends the loop until it is called again.
     */
    public void refreshStatistics() {
        NewStatisticsInfo statisticsInfo = null;
        if (this.getService() != null) {
            try {
                statisticsInfo = this.getService().getStatisticsInfo();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
        if (statisticsInfo == null) {
            return;
        }
        statisticsRender.show();
        statisticsRender.onValue(statisticsInfo);
        handler.removeCallbacks(statisticsRefresher);
        handler.postDelayed(statisticsRefresher, STATISTICS_INTERVAL_MS);
    }

    /**
     * Removes the pending poll only while a service is set; without one, a task already posted
     * stays queued.
     */
    public void stopMapRefresh() {
        if (this.getService() != null) {
            handler.removeCallbacks(mapRefresher);
        }
    }

    public void stopStatisticsRefresh() {
        if (this.getService() != null) {
            handler.removeCallbacks(statisticsRefresher);
        }
    }

    /**
     * Returns the display size in landscape order. In portrait the two values are swapped, so a
     * 1080x1920 portrait screen gives (1920, 1080).
     */
    public Point getScreenSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT);
        if (isPortrait) {
            pt = new Point(pt.y, pt.x);
        }
        return pt;
    }

    public void refreshVideo() {
        if (this.getService() != null) {
            try {
                this.getService().startPolling();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * A failed result finishes the call screen with reason "result_is_null". A successful one
     * adopts its index as the current call and adds it to callIndexes.
     */
    public void handleMakeCallResult(MakeCallResult result) {

        L.i(TAG, "handlePrepareCallResult. makeCall result:" + result.toString());

        if (!result.isSucceed()) {
            activity.finishCall(activity.getString(R.string.call_not_ready), "result_is_null");
        } else {
            this.callIndex = result.getCallIndex();
            callIndexes.put(result.getCallIndex(), result.getCallIndex());
            setCallIndex(this.callIndex);
        }
    }

    public void setViewReady(boolean flag) {
        viewReady.set(flag);
    }

    public void setServiceReady(boolean flag) {
        serviceReady.set(flag);
    }

    public void setOngoingSession(boolean ongoingSession) {
        this.ongoingSession = ongoingSession;
    }

    public SparseIntArray getCallIndexes() {
        return callIndexes;
    }

    /**
     * For the current call, it finishes the screen and, when the call was connected, not canceled
     * and the reason is not "FORK_CANCEL" (any case), writes a status 3 record. For any other
     * index, it closes that call's prompt, hides the incoming view if the caller matches peerUri,
     * and forgets the index. reason must not be null.
     */
    public void onCallDisconnected(int index, String reason, String callerURI) {
        if (this.callIndex == index) {
            activity.finishCall(activity.getString(R.string.call_disconnected), reason);

            // The record reads remoteUri, which only the incoming path in onServiceConnected sets,
            // and callConnected is set true only on that path.
            if (callConnected.get() && !callCanceled.get() && !reason.equalsIgnoreCase
                    ("FORK_CANCEL")) {
                CallRecord record = new CallRecord();
                record.setRoompwd(null);
                record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
                record.setHasRead(1);
                record.setStartTime(System.currentTimeMillis());
                record.setCallStatus(3);

                if (LocaleUtil.isNotEmpty(groupVc)) {
                    record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    record.setDailNumber(groupVc);
                    record.setCallType(4);
                    record.setDeviceType(DeviceType.GROUP.getValue());
                    record.setDisplayName(groupName);
                } else {
                    record.setRemoteUrl(remoteUri.getUri());
                    record.setDailNumber(callerNumber);
                    record.setCallType(remoteUri.getRemoteType());
                    record.setDeviceType(remoteUri.getRemoteType().getValue());
                    record.setDisplayName(LocaleUtil.valueOrDefault(remoteName, ""));
                }
                L.i("CallActivity-- CALL_STATE_DISCONNECTED: record" + record);
                // The record is written both to the local database and through the service.
                databaseAccessor.createOrUpdateCallRecord(record);
                saveCallRecord(record);
            }
            hangingUp.set(false);

        } else {
            dismissDialog(index);
            if (peerUri != null && callerURI != null && callerURI.equalsIgnoreCase(peerUri)) {
                callView.setIncomingCallVisible(false);
            }
            getCallIndexes().delete(index);
        }

        // Runs for both branches, after the screen has been asked to finish.
        try {
            this.getService().disableNotifications();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no prompt is stored for the index, so it can be called for any ending
     * call.
     */
    public void dismissDialog(int index) {
        AlertDialog existingDialog = dialogs.get(index);
        if (existingDialog != null) {
            existingDialog.dismiss();
            dialogs.delete(index);
        }
    }

    /**
     * Rebuilds the remote URI from savedUri, or from preferences when savedUri is empty, saves a
     * record with status 2, then answers. In the group case a record gets a display name only when
     * groupName is non-empty.
     */
    public void onUserAccept() {
        L.i(TAG, "onUserAccept");
        RemoteUri remoteUri = null;
        CallRecord record = null;
        if (TextUtils.isEmpty(savedUri)) {
            savedUri = PreferencesUtils.getString(activity, URI_KEY, null);
            remoteUri = new RemoteUri(savedUri);
        } else {
            remoteUri = new RemoteUri(savedUri);
        }
        record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
        record.setStartTime(System.currentTimeMillis());
        record.setCallStatus(2);
        if (LocaleUtil.isNotEmpty(groupVc)) {
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(4);
            record.setDeviceType(DeviceType.GROUP.getValue());
            if (!TextUtils.isEmpty(groupName)) {
                record.setDisplayName(groupName);
            }
        } else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(remoteName);
        }

        saveCallRecord(record);
        if (this.getService() != null) {
            try {
                // Only cameraManager is used here; with no cameraManager the camera is not opened
                // by this method.
                if(cameraManager != null) {
                    cameraManager.openCamera();
                }
                // Answers the first entry of callIndexes. SparseIntArray keeps keys sorted, so
                // with indexes 3 and 5 the call at index 3 is accepted.
                this.getService().startCall(false, this.getCallIndexes().valueAt(0), remoteUri
                        .getUri(), peerType, callMode, false);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Builds the same record as onUserAccept, also with status 2, and then ends every call in
     * callIndexes through hangUp.
     */
    public void onUserReject() {
        L.i(TAG, "onUserReject");
        RemoteUri remoteUri = null;
        CallRecord record = null;
        if (TextUtils.isEmpty(savedUri)) {
            savedUri = PreferencesUtils.getString(activity, URI_KEY, null);
            remoteUri = new RemoteUri(savedUri);
        } else {
            remoteUri = new RemoteUri(savedUri);
        }

        record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(LocaleUtil.parseLong(remoteUri.getUriValue(), 0));
        record.setStartTime(System.currentTimeMillis());
        record.setCallStatus(2);
        if (LocaleUtil.isNotEmpty(groupVc)) {
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(4);
            record.setDeviceType(DeviceType.GROUP.getValue());
            if (!TextUtils.isEmpty(groupName)) {
                record.setDisplayName(groupName);
            }
        } else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(remoteName);
        }

        saveCallRecord(record);

        hangUp();
    }

    /**
     * Sends nothing when there is no service; a RemoteException is logged and the record is lost.
     */
    private void saveCallRecord(CallRecord record) {
        L.i(TAG, "record : " + record);

        if (this.getService() != null) {
            try {
                this.getService().saveCallRecord(record);
            } catch (RemoteException e) {
                L.e(TAG, "aidl error", e);
            }
        }
    }

    public void hangUp() {
        dropCall("hangup");
    }

    /**
     * Clears hangingUp, drops each index in callIndexes with the same reason, then finishes the
     * screen. Without a service nothing is dropped and the screen stays open. If a drop throws,
     * the later indexes are not dropped and finishCall is not reached.
     */
    public void dropCall(String reason) {
        hangingUp.set(false);
        String toast = activity.getString(R.string.call_disconnected);
        L.i(TAG, "dropCall, reason : " + reason + ", toast : " + toast);

        if (this.getService() != null) {
            try {
                for (int i = 0; i < this.getCallIndexes().size(); i++) {
                    this.getService().dropCall(this.getCallIndexes().valueAt(i), reason);
                }
                activity.finishCall(toast, reason);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * For each failed id, it removes the first tile whose remote id matches (ignoring case), marks
     * it as failed and removes it from the view. It then reports the ids to the service for this
     * index. layoutInfos must be non-null when the list has entries.
     */
    public void removeFailedParticipants(int index, ArrayList<String> failedRemoteId) {
        if (this.getService() != null && failedRemoteId != null) {
            for (String remoteId : failedRemoteId) {
                for (SDKLayoutInfo info : layoutInfos) {
                    if (info.getRemoteID().equalsIgnoreCase(remoteId)) {
                        layoutInfos.remove(info);
                        info.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                        layoutView.removeLayoutInfo(info);
                        // Leaving the inner loop right after remove keeps the for-each loop from
                        // going on over the changed list.
                        break;
                    }
                }
            }

            try {
                this.getService().setList(index, failedRemoteId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the tile list and shows it. Tiles still waiting to be added survive if the new list
     * lacks them: old [A(adding), B] and new [B, C] give [B, C, A]. newList is changed in place
     * and becomes the field itself.
     */
    public void updateLayoutInfos(ArrayList<SDKLayoutInfo> newList, boolean beamWidth) {
        // Keep participants that are still being added but not yet in the new list
        if (layoutInfos != null) {
            // When addMoreParticipants passes the current list itself, every entry finds itself in
            // newList, so nothing is appended.
            for (SDKLayoutInfo info : layoutInfos) {
                if (info.getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother) {
                    boolean found = false;
                    for (SDKLayoutInfo o : newList) {
                        if (o.getRemoteID().equalsIgnoreCase(info.getRemoteID())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        newList.add(info);
                    }
                }
            }
        }

        layoutInfos = newList;
        layoutView.setLayoutInfos(layoutInfos);
    }

    /**
     * Adds placeholder tiles for the invited participants, shows the combined list, then asks the
     * service to invite every remote URL. URLs whose type builds no placeholder are still sent.
     * userProfile must be loaded.
     */
    public void addMoreParticipants(int index, ArrayList<AddMoreDataModel> addMoreDataList) {
        if (this.getService() != null && addMoreDataList != null) {

            ArrayList<SDKLayoutInfo> addedInfos = buildAddedLayoutInfos(addMoreDataList);

            if (layoutInfos == null) {
                layoutInfos = new ArrayList();
            }
            layoutInfos.addAll(addedInfos);

            updateLayoutInfos(layoutInfos, viewCallback.isBeamWidth());

            ArrayList<String> addedIds = new ArrayList<String>();
            for (AddMoreDataModel addMoreData : addMoreDataList) {
                addedIds.add(addMoreData.getRemoteUrl());
            }

            try {
                // The local user's cell phone is sent with the invitation, so this fails with no
                // profile loaded.
                this.getService().addParticipants(index, userProfile.getCellPhone(), addedIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one tile in the adding state per entry whose URL type is SOFT, HARD, NEMONO, TVBOX or
     * the last type checked. An entry of any other type gives no tile, so the result can be
     * shorter than the input.
     */
    private ArrayList<SDKLayoutInfo> buildAddedLayoutInfos(ArrayList<AddMoreDataModel>
                                                                   addMoreDataList) {
        ArrayList<SDKLayoutInfo> addedInfos = new ArrayList<SDKLayoutInfo>();

        for (AddMoreDataModel addMoreData : addMoreDataList) {
            DeviceType addDeviceType = RemoteUri.getRemoteTypeByUri(addMoreData.getRemoteUrl());

            SDKLayoutInfo addedInfo = null;
            if (addDeviceType == DeviceType.SOFT) {
                L.i(TAG, "add device type is soft");
                addedInfo = new SDKLayoutInfo();
                addedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                addedInfo.setDataSourceID("");
                addedInfo.setRemoteID(addMoreData.getRemoteUrl());
                addedInfo.setRemoteName(addMoreData.getDisplayName());
                addedInfo.setRemotePicture(addMoreData.getPictureUrl());
                addedInfo.setRemoteType(DeviceType.SOFT);
            } else if (addDeviceType == DeviceType.HARD) {
                L.i(TAG, "add device type is hard");
                addedInfo = new SDKLayoutInfo();
                addedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                addedInfo.setDataSourceID("");
                addedInfo.setRemoteID(addMoreData.getRemoteUrl());
                addedInfo.setRemoteName(addMoreData.getDisplayName());
                // Hardware tiles start without a picture.
                addedInfo.setRemotePicture(null);
                addedInfo.setRemoteType(DeviceType.HARD);
            } else if (addDeviceType == DeviceType.NEMONO) {
                L.i(TAG, "add device type is nemo");
                addedInfo = new SDKLayoutInfo();
                addedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                addedInfo.setDataSourceID("");
                addedInfo.setRemoteID(addMoreData.getRemoteUrl());
                addedInfo.setRemoteName(addMoreData.getDisplayName());
                addedInfo.setRemotePicture(addMoreData.getPictureUrl());
                addedInfo.setRemoteType(DeviceType.NEMONO);
            } else if (addDeviceType == DeviceType.TVBOX) {
                L.i(TAG, "add device type is tv box");
                addedInfo = new SDKLayoutInfo();
                addedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                addedInfo.setDataSourceID("");
                addedInfo.setRemoteID(addMoreData.getRemoteUrl());
                addedInfo.setRemoteName(addMoreData.getDisplayName());
                addedInfo.setRemotePicture(addMoreData.getPictureUrl());
                addedInfo.setRemoteType(DeviceType.TVBOX);
            } else if (addDeviceType == DeviceType.BRUCE) {
                L.i(TAG, "add device type is bruce");
                addedInfo = new SDKLayoutInfo();
                addedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                addedInfo.setDataSourceID("");
                addedInfo.setRemoteID(addMoreData.getRemoteUrl());
                addedInfo.setRemoteName(addMoreData.getDisplayName());
                addedInfo.setRemotePicture(addMoreData.getPictureUrl());
                addedInfo.setRemoteType(DeviceType.BRUCE);
            }
            if (addedInfo != null) {
                addedInfos.add(addedInfo);
            }
        }
        return addedInfos;
    }

    /**
     * Returns dialNumber when it is non-empty. Otherwise it returns the dial number of the record
     * the service finds for remoteId, or "" when there is no record or no service. For example
     * ("", "x") gives the record's number, and ("123", "x") gives "123". The record is looked up
     * in both cases.
     */
    public String resolveDailNumber(String dialNumber, String remoteId) {
        String remoteUri = "";
        try {
            if (this.getService() != null) {
                CallRecord record = this.getService().getRecordByName(remoteId);
                if (TextUtils.isEmpty(dialNumber)) {
                    remoteUri = (record == null) ? "" : record.getDailNumber();
                } else {
                    remoteUri = dialNumber;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return remoteUri;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    /**
     * The same caching as fillAvatars, but for every tile that is not hardware and using user
     * profiles. A failed lookup caches null, so that id is not tried again for the life of this
     * presenter.
     */
    public void fillProfilePictures(ArrayList<SDKLayoutInfo> layoutInfos) {
        for (SDKLayoutInfo info : layoutInfos) {
            if (info.getRemoteType() != DeviceType.HARD) {
                long remoteId = LocaleUtil.parseLong(RemoteUri.getUriValue(info.getRemoteID()), -1);
                String profilePicture;
                if (!profilePictureCache.containsKey(remoteId)) {
                    UserProfile remoteProfile = null;
                    try {
                        remoteProfile = this.getService().getUserProfile(remoteId);
                    } catch (RemoteException e) {
                        // Cache a missing picture when the lookup fails
                    }
                    profilePicture = remoteProfile == null ? null : remoteProfile.getProfilePicture();
                    profilePictureCache.put(remoteId, profilePicture);
                } else {
                    profilePicture = profilePictureCache.get(remoteId);
                }
                info.setRemotePicture(profilePicture);
            }
        }
    }

    /**
     * Unlike most forwarding methods here, this and setLayoutKey do not check for a service before
     * calling it.
     */
    public void setSourceId(String sourceId) {
        try {
            this.getService().setSourceId(sourceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setLayoutKey(String callIntentKey) {
        if(!LocaleUtil.isEmpty(callIntentKey)) {
            try {
                this.getService().setLayoutKey(callIntentKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty data only shows a failure toast. Otherwise the saved toast appears before
     * decoding, the bitmap is written to the gallery, and a share dialog opens with the URI that
     * write returns.
     */
    public void saveCapturedImage(byte[] data) {
        if(data == null || data.length == 0) {
            ToastUtils.show(activity, R.string.capture_failed);
        } else {
            ToastUtils.show(activity, R.string.capture_saved);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            final String pictureUri = CommonUtils.writeBitmapToGallery(activity, bitmap);
            NemoCaptureShareDialog.newInstance(activity.getSupportFragmentManager(), pictureUri);
        }
    }

    /**
     * Overlays the watermark drawable on the image and returns a new bitmap. Both the drawable
     * bitmap and original are recycled, so callers must not use original afterwards.
     */
    private Bitmap addWatermark(Bitmap original) {
        Bitmap bitmapFlag = BitmapFactory.decodeResource(activity.getResources(), R.drawable
                .water_mark_360);
        Bitmap conformBitmap = CommonUtils.toConformBitmap(original, bitmapFlag, false);

        bitmapFlag.recycle();
        original.recycle();

        return conformBitmap;
    }

    /**
     * Stores the roster before the null check, so applyForceLayout and setChairmanUri resend using
     * the last roster. A null roster sends nothing. The content sender's element is put ahead of
     * the regular roster, shared devices move to the front, and the elements are filled for the
     * chairman when one other than the local user is set, or else by content and active speaker.
     * Even with no elements, a JSON with the immediate and force flags and mode "1+N" is sent
     * without layout infos.
     */
    public void sendCustomLayout(RosterInfo rosterInfo, int forceLayoutId) {
        try {
            this.rosterInfo = rosterInfo;
            L.i(TAG, "sendCustomLayout:rosterInfo:" + rosterInfo);
            if (null == rosterInfo) {
                return;
            }

            CustomLayoutInfo customLayoutInfo = new CustomLayoutInfo();
            customLayoutInfo.setImmediate(true);
            customLayoutInfo.setForceUpdate(true);
            customLayoutInfo.setLayoutMode("1+N");

            int contentSenderId = rosterInfo.getContentSenderPid();

            int activeSpeakerid ;
            activeSpeakerid = rosterInfo.getActiveSpeakerPid();


            L.i(TAG, "sendCustomLayout:contentid=" + contentSenderId
                    + ",forceLayoutId=" + forceLayoutId + ",activespeaker=" + activeSpeakerid);

            List<RosterElement> rosterList = rosterInfo.getRosterElements();
            // The content element is looked up in the separate content roster and matched by the
            // content sender's participant id; it is null when there is no content.
            RosterElement content =
                    findContentElement(contentSenderId, rosterInfo.getContentRosterElements());

            List<RosterElement> rosterElements = new ArrayList<>();
            if (null != content) {
                rosterElements.add(content);
            }

            if (null != rosterList) {
                rosterElements.addAll(rosterList);
            }

            if (null != rosterElements && rosterElements.size() > 0) {
                // Shared devices are moved after the content element was inserted, so they can end
                // up ahead of it. The fill methods still put the content tile at index 0 of the
                // layout list.
                moveSharedDeviceFirst(rosterElements);
                final ArrayList<CustomLayoutElement> layoutElements = new ArrayList<>();
                L.i("sendCustomLayout:chairmanuri=" + chairmanUri);
                if (!TextUtils.isEmpty(chairmanUri)) {
                    // The local user is the chairman
                    if (chairmanUri.equals(String.valueOf(userProfile.getId())+"@SOFT")) {
                        fillLayoutElements(rosterElements, contentSenderId, activeSpeakerid, layoutElements);
                    } else {
                        // The chairman comparison needs userProfile loaded. A partial chairman
                        // fill (one element) returns false and stays in the list, and the general
                        // fill then appends to it.
                        boolean hasLayoutInfo = fillLayoutByDevice(contentSenderId, rosterElements, chairmanUri, layoutElements);
                        if (!hasLayoutInfo) {
                            fillLayoutElements(rosterElements, contentSenderId, activeSpeakerid, layoutElements);
                        }
                    }
                } else {
                    fillLayoutElements(rosterElements, contentSenderId, activeSpeakerid, layoutElements);
                }

                customLayoutInfo.setLayoutInfos(layoutElements);
            }

            // The whole layout, including immediate and force-update, goes to the service as one
            // JSON string.
            String json = JsonUtils.toJson(customLayoutInfo);
            L.i("contentid:" + contentSenderId + "   activespeaker:" + activeSpeakerid
                    + "    customLayoutJson:" + json);
            this.getService().setCustomLayout(json);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private RosterElement findContentElement(int contentId, List<RosterElement> rosterList) {
        // A content id of 0 means nobody is sharing, so the result is null as it is for a missing
        // or empty roster.
        if (contentId == 0 || null == rosterList || rosterList.size() == 0) {
            return null;
        }
        for (RosterElement element : rosterList) {
            if (contentId == element.getParticipantId()) {
                return element;
            }
        }
        return null;

    }

    /**
     * Looks for the chairman's device (remoteUrl compared with each element's device id, with a
     * missing id read as ""). With content, the content sender goes first in high resolution and
     * the chairman's device is appended at 720P_HIGH or 180P, and the result is true once two
     * elements are collected. Without content, the first matching device is put first at 720P_HIGH
     * and the result is true at once.
     */
    private boolean fillLayoutByDevice(int contentid, List<RosterElement> rosterElements, String remoteUrl, List<CustomLayoutElement> layoutElements) {

        CustomLayoutElement customLayoutElement;

        if (contentid > 0) {
            RosterElement element;
            for (int i = 0; i < rosterElements.size(); i++) {
                element = rosterElements.get(i);
                String deviceId = TextUtils.isEmpty(element.getDeviceId())?"":element.getDeviceId();
                if (contentid == element.getParticipantId()) {
                    customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(element.getParticipantId());
                    // Content resolution: 720P_NORMAL in high-quality mode; otherwise 1080P on
                    // Android N and newer, else 720P_HIGH. The same choice is repeated in
                    // fillContentLayout.
                    customLayoutElement.setReso(highQuality ? Reso.RESO_720P_NORMAL :
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                    layoutElements.add(0, customLayoutElement);
                } else if (remoteUrl.equals(deviceId)) {
                    // An element that is both content sender and chairman device matches only the
                    // content branch above.
                    customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(element.getParticipantId());
                    customLayoutElement.setReso(
                            highQuality ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    layoutElements.add(customLayoutElement);
                }
                // Checked after every element, so scanning stops as soon as both tiles are found;
                // if only one is found the method returns false with that one still in the list.
                if (layoutElements.size() == 2) {
                    return true;
                }
            }
        } else {
            RosterElement element;
            for (int i = 0; i < rosterElements.size(); i++) {
                element = rosterElements.get(i);
                String deviceId = TextUtils.isEmpty(element.getDeviceId())?"":element.getDeviceId();
                if (remoteUrl.equals(deviceId)) {
                    customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(element.getParticipantId());
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0,customLayoutElement);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Content mode when a content sender id is positive; otherwise the layout depends on
     * forceLayoutId and the active speaker.
     */
    private void fillLayoutElements(List<RosterElement> rosterElements, int contentid, int activeSpeakerid, List<CustomLayoutElement> layoutElements) {
        if (contentid > 0) {
            fillContentLayout(activeSpeakerid, contentid, rosterElements, layoutElements);
        } else {
            fillUnContentLayout(activeSpeakerid, forceLayoutId, rosterElements, layoutElements);
        }
    }

    /**
     * Moves SHTL-type elements to the front in their original order: [A, S1, B, S2] becomes [S1,
     * A, B, S2] and then [S1, S2, A, B]. Removing at i and inserting at index no greater than i
     * only shifts elements already visited, so none is skipped.
     */
    private void moveSharedDeviceFirst(List<RosterElement> rosterElements) {
        RosterElement ele;
        int index = 0;
        for (int i = 0; i < rosterElements.size(); i++) {
            ele = rosterElements.get(i);
            if (!TextUtils.isEmpty(ele.getDeviceType()) && ele.getDeviceType().equals(DeviceType.SHTL.name())) {
                rosterElements.remove(ele);
                rosterElements.add(index, ele);
                index++;
            }
        }
    }

    /**
     * With an active speaker, only the content sender (front, high resolution) and the active
     * speaker (appended, lower resolution) get tiles and everyone else is left out. Without one,
     * the content sender goes first and all others are appended at lower resolution. The list is
     * then cut to two: roster [C, X, Y] with C as content and no speaker gives [C, X].
     */
    private void fillContentLayout(int activeSpeakerid, int contentid,
                                   List<RosterElement> rosterElements, List<CustomLayoutElement> layoutElements) {
        CustomLayoutElement customLayoutElement;
        RosterElement element;
        for (int i = 0; i < rosterElements.size(); i++) {
            element = rosterElements.get(i);
            customLayoutElement = new CustomLayoutElement();
            customLayoutElement.setParticipantId(element.getParticipantId());

            if (activeSpeakerid > 0) {
                if (contentid == element.getParticipantId()) {
                    customLayoutElement.setReso(highQuality ? Reso.RESO_720P_NORMAL :
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                    layoutElements.add(0, customLayoutElement);
                } else if (activeSpeakerid == element.getParticipantId()) {
                    customLayoutElement.setReso(
                            highQuality ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    layoutElements.add(customLayoutElement);
                }
            } else if (i == 0 && contentid == element.getParticipantId()) {
                // This branch and the next give the same result for the content sender, whatever
                // its position.
                customLayoutElement.setReso(highQuality ? Reso.RESO_720P_NORMAL :
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                layoutElements.add(0, customLayoutElement);
            } else if (contentid == element.getParticipantId()) {
                customLayoutElement.setReso(highQuality ? Reso.RESO_720P_NORMAL :
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                layoutElements.add(0, customLayoutElement);
            } else {
                // Lower resolution for the rest: 720P_HIGH in high-quality mode, otherwise
                // 180P_NORMAL.
                customLayoutElement.setReso(highQuality ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                layoutElements.add(customLayoutElement);
            }
        }

        // Keep at most two elements
        for (int i = layoutElements.size(); i > 2; i--) {
            // Trimming from the end keeps the first two tiles: with content present, the content
            // tile (inserted at 0) and the first one appended after it.
            layoutElements.remove(i - 1);
        }
    }

    private void fillUnContentLayout(int activeSpeakerid, int forceLayoutId,
                                     List<RosterElement> rosterElements, List<CustomLayoutElement> layoutElements) {

        L.i("unContentModeLayout:forceLayoutId=" + forceLayoutId + ",userProfile.getId()="
                + (null == userProfile ? null : userProfile.getId())
                + ",activespeaker=" + activeSpeakerid);

        // A positive forced id takes priority over the active speaker when nothing is being
        // shared.
        if (forceLayoutId > 0) {
            fillForcedLayout(activeSpeakerid, forceLayoutId, rosterElements, layoutElements);
        } else {
            fillActiveSpeakerLayout(activeSpeakerid, rosterElements, layoutElements);
        }
    }

    private void fillForcedLayout(int activeSpeakerid, int forceLayoutId, List<RosterElement> rosterElements,
                                  List<CustomLayoutElement> layoutElements) {
        RosterElement element;
        CustomLayoutElement customLayoutElement;
        // When the forced id is the local user, every participant gets 180P and there is no
        // enlarged tile. userProfile must be loaded.
        if (forceLayoutId == userProfile.getId()) {
            for (int i = 0; i < rosterElements.size(); i++) {
                element = rosterElements.get(i);
                customLayoutElement = new CustomLayoutElement();
                customLayoutElement.setParticipantId(element.getParticipantId());
                customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                layoutElements.add(customLayoutElement);
            }
        } else {
            for (int i = 0; i < rosterElements.size(); i++) {
                element = rosterElements.get(i);
                customLayoutElement = new CustomLayoutElement();
                customLayoutElement.setParticipantId(element.getParticipantId());
                if (forceLayoutId == element.getParticipantId()) {
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(customLayoutElement);
                    // Swaps the forced tile into position 0 at 720P_HIGH: roster [A, B, F] with F
                    // forced becomes [F, B, A]. Index i is the new tile only when the list started
                    // empty.
                    Collections.swap(layoutElements, 0, i);
                } else {
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(customLayoutElement);
                }
            }
        }
    }

    /**
     * The active speaker goes first at 720P_HIGH, or the first roster element when no speaker id
     * is positive, and every other element is appended at 180P. Unlike content mode, the list is
     * not trimmed.
     */
    private void fillActiveSpeakerLayout(int activeSpeakerid, List<RosterElement> rosterElements,
                                         List<CustomLayoutElement> layoutElements) {
        RosterElement element;
        CustomLayoutElement customLayoutElement;
        for (int i = 0; i < rosterElements.size(); i++) {
            element = rosterElements.get(i);
            customLayoutElement = new CustomLayoutElement();
            customLayoutElement.setParticipantId(element.getParticipantId());

            if (activeSpeakerid > 0) {
                if (activeSpeakerid == element.getParticipantId()) {
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0,customLayoutElement);
                } else {
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(customLayoutElement);
                }
            } else {
                if (i == 0) {
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0, customLayoutElement);
                } else {
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(customLayoutElement);
                }
            }
        }
    }

    public void resetForceLayoutId() {
        this.forceLayoutId = 0;
    }

    public void setForceLayoutId(int forceLayoutId) {
        this.forceLayoutId = forceLayoutId;
    }

    /**
     * Stores the id and resends the layout using the last roster from sendCustomLayout; that
     * roster is null if none has arrived yet, and then nothing is sent.
     */
    public void applyForceLayout(int forceLayoutId) {
        this.forceLayoutId = forceLayoutId;
        sendCustomLayout(rosterInfo, forceLayoutId);
    }

    public int getForceLayoutId() {
        return forceLayoutId;
    }

    /**
     * Applies the service's isVideoMuted value as the mute state of the current call. Returns false
     * when the call fails.
     */
    public boolean syncVideoMute() {
        boolean mute = false;
        try {
            mute = this.getService().isVideoMuted();
            this.getService().setCallMute(getCallIndex(), mute);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mute;
    }

    /**
     * The flag is kept locally even with no service, so later custom layouts use the new
     * resolutions; the service is told only when present.
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        if (this.getService() != null) {
            try {
                this.getService().setHighQuality(highQuality);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Sent with a fixed third argument of 10; without a service the command is dropped silently.
     */
    public void sendFeccCommand(int callIndex, FECCCommand cmd) {
        if (this.getService() != null) {
            try {
                this.getService().sendFeccCommand(callIndex, cmd, 10);
            } catch (RemoteException e) {
                L.e(TAG, "aidl error", e);
            }
        }
    }

    public void sendDtmf(String dtmf) {
        try {
            this.getService().sendDtmf(dtmf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String text) {
        try {
            this.getService().sendMessage(text);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendChatMessage(String text) {
        try {
            this.getService().sendChatMessage(text);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when the service call throws, and whatever the service returns
     * otherwise.
     */
    public Map<String,String> getSettings(){
        Map<String, String> map = new HashMap<>();
        try {
            map = this.getService().getSettings();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns -1 when the fetch throws. The long id is cast to int, so ids beyond the int range do
     * not come back unchanged.
     */
    public int getOwnUserId() {
        long ownId = -1;
        try {
            ownId = this.getService().getUserProfileCurrent().getId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return (int)ownId;
    }

    /**
     * Returns the service's list itself, cast to ArrayList, with contact-user entries whose uId
     * equals ownId removed. It returns an empty list when the call throws.
     */
    public ArrayList<EnterpriseContact> getEnterpriseContacts(int ownId) {
        ArrayList<EnterpriseContact> enterpriseContactArray = new ArrayList<>();
        try {
            List<EnterpriseContact> contacts = this.getService().listEnterpriseContactsAll();
            enterpriseContactArray = (ArrayList<EnterpriseContact>) contacts;
            for (int i = 0; i < enterpriseContactArray.size(); i++) {
                if(enterpriseContactArray.get(i).isEnterpriseContactUser()) {
                    if (enterpriseContactArray.get(i).getUser().getuId() == ownId) {
                        enterpriseContactArray.remove(i);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return enterpriseContactArray;
    }

    /**
     * Collects into a set the records of call type 3 and the records of call type 2 whose device
     * id equals ownId, then removes each of those from the service's list and returns the rest. It
     * returns an empty list when the call throws.
     */
    public ArrayList<CallRecord> getCallRecords(int ownId) {
        ArrayList<CallRecord> recordsArray = new ArrayList<>();
        try {
            List<CallRecord> records = this.getService().listCallRecords();

            recordsArray = (ArrayList<CallRecord>) records;

            Set<CallRecord> set = new HashSet();
            for (int i = 0; i < recordsArray.size(); i++) {
                int calltype = recordsArray.get(i).getCallType();
                if (calltype == 2) {
                    if (recordsArray.get(i).getDeviceId() == ownId) {
                        set.add(recordsArray.get(i));
                    }
                }
                if (calltype == 3) {
                    set.add(recordsArray.get(i));
                }
            }

            Iterator it = set.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (recordsArray.contains(o)) {
                    recordsArray.remove(o);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return recordsArray;
    }

    /**
     * Returns an empty list if the call throws, otherwise the service's list as given.
     */
    public List<NemoCircle> getNemoCircles() {
        List<NemoCircle> nemoCircles = new ArrayList<>();
        try {
            nemoCircles = this.getService().listNemoCircles();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nemoCircles;
    }

    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> wrappedDevices = new ArrayList<>();
        try {
            wrappedDevices = this.getService().listWrappedDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return wrappedDevices;
    }

    public void setDisplayName(String displayName) {
        try {
            if(null != this.getService()) {
                this.getService().setDisplayName(displayName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    /**
     * Setting the chairman resends the layout at once with the last roster and forced id, because
     * the chairman decides which fill method sendCustomLayout uses.
     */
    public void setChairmanUri(String chairmanUri){
        this.chairmanUri = chairmanUri;
        sendCustomLayout(rosterInfo,forceLayoutId);
    }

    public int getLayoutIndex() {
        return this.layoutIndex;
    }

    /**
     * Changing to a different index also turns high-quality mode off locally, without telling the
     * service; setting the same index keeps it.
     */
    public void setLayoutIndex(int layoutIndex) {
        if(this.layoutIndex != layoutIndex) {
            this.layoutIndex = layoutIndex;
            this.highQuality = false;
        }
    }

    public boolean isLayoutLocked() {
        return layoutLocked;
    }

    public void setLayoutLocked(boolean layoutLocked) {
        this.layoutLocked = layoutLocked;
    }

    /**
     * Asks the service to enable video; it does not start or answer any call itself.
     */
    public void sendAcceptIncomingCall() {
        L.i(TAG, "sendUserActionAcceptIncommingcall");
        try {
            if(null != this.getService()) {
                this.getService().enableVideo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The counterpart of sendAcceptIncomingCall: asks the service to disable video while the view
     * is in the background.
     */
    public void notifyViewBackground() {
        L.i(TAG, "callViewBackGround");
        try {
            if(null != this.getService()) {
                this.getService().disableVideo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
