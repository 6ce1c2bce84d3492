/*
 * Runs as a bound Android service that turns each IServiceAIDL call into a local answer from the
 * database and cached fields, or into an asynchronous request whose outcome arrives as a Message
 * on one handler. That handler, ServiceHandler, is the single funnel: REST helpers, the login,
 * enterprise and news managers, the router and the service's own sendToScreens all post to it.
 * After keeping whatever state it tracks, it copies every message to each registered Messenger.
 * onCreate must run first, since it builds the handler, accessor and engine the binder uses, and
 * dropSession is the one place login state is torn down.
 */
package com.valvirex.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.utils.ThreadedHandler;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.enterprise2.EnterpriseManager;
import com.valvirex.android.enterprise2.LoginManager;
import com.valvirex.android.enterprise2.NewsManager;
import com.valvirex.android.enterprise2.ShareApi;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.BrandGuidePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rx.HttpSubscriber;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.util.JsonUtils;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.MediaTypes;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.RequestBody;

import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;
import vulture.module.call.CallEngine;

/**
 * The app's service, in the app's own process: every screen binds it through IServiceAIDL and
 * hears back through the Messenger it registers. It drives the login, enterprise and news
 * managers, the REST clients, the local database and the call engine; what they answer comes to
 * its worker handler and goes on to the screens as the codes of com.valvirex.shared.Msg.
 */
public class NemoAppService extends Service implements BusinessModuleProcessor {

    /**
     * Log tag, also passed to the handler's constructor and to every HttpSubscriber created here.
     */
    private static final String TAG = "NemoAppService";

    /**
     * The screens' reply channels; copy-on-write, so sendToMessengers can remove a dead Messenger
     * mid-loop and binder threads can register without a lock.
     */
    private final List<Messenger> messengers = new CopyOnWriteArrayList<>();

    /**
     * The handler is registered here under the activity-proxy tag in onCreate and removed in
     * onDestroy; the call engine and the managers are handed this router with the business tag.
     */
    private final MessageRouter router = new MessageRouter();

    /**
     * Null until onCreate, so no binder method may run before it; every request and manager
     * answers here.
     */
    private ThreadedHandler handler;

    /**
     * Holds the stored login row, whose presence the code treats as being logged in.
     */
    private DatabaseAccessor databaseAccessor;

    private CallEngine callEngine;

    /**
     * The last room from a BS_CMR_RESPONSE; cleared by dropSession, while an answer with no room
     * leaves it unchanged.
     */
    private CloudMeetingRoom cloudMeetingRoom;

    /**
     * The last operation from a BS_LAYER_OPERATION_RESPONSE; cleared by dropSession.
     */
    private LayerOperation layerOperation;

    /**
     * Replaced whole on each successful album load and reset to empty by dropSession; the unread
     * count and the listing read it.
     */
    private List<FamilyAlbum> familyAlbums = new ArrayList<>();

    /** The recordings of each device's album the user has seen, by device id. */
    private final Map<Long, Integer> readAlbumRecords = new HashMap<>();

    /**
     * Settings the screens set for calls, kept as strings; getSettings hands out a copy.
     */
    private final Map<String, String> callSettings = new HashMap<>();

    /**
     * Changed only by enableVideo and disableVideo, not read back from the engine.
     */
    private boolean videoMuted;

    /**
     * The single binder every onBind returns; cast back to ServiceBinder internally to reuse its
     * methods.
     */
    private final IServiceAIDL.Stub binder = new ServiceBinder();

    /**
     * The phone's network changed: the screens hear when it is now mobile (2002) or gone (2001).
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for this action delivers the current sticky broadcast at once; skipping
            // it keeps the start-up from being announced as a network change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // The state is read fresh from ConnectivityManager, not from the intent; any other
            // connected type, reported as WIFI, sends nothing.
            NetworkState.NetworkType type = ((ServiceBinder) binder).getNetworkState().getType();
            if (type == NetworkState.NetworkType.MOBILE) {
                // Goes through the service's own handler, so it reaches the screens by the same
                // path as every other message.
                sendToScreens(Msg.Network.NW_SWITCH_TO_MOBILE, 0, null);
            } else if (type == NetworkState.NetworkType.NONE) {
                sendToScreens(Msg.Network.NW_NO_NETWORK, 0, null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The database must exist before DatabaseAccessor is built; the guard avoids a second init
        // when the process has already done it.
        if (!DBManager.hasInited()) {
            DBManager.init(getApplicationContext());
        }
        databaseAccessor = new DatabaseAccessor();
        // ApiManager is ready before anything below can issue a request.
        ApiManager.getInstance().init(getApplicationContext());
        // The handler exists before it is registered and handed to the managers, so none of them
        // holds a null one.
        handler = new ServiceHandler();
        router.register(ModuleTag.ACTIVITY_PROXY_MODULE, handler);
        NewsManager.getInstance().setHandler(handler);
        EnterpriseManager.getInstance().setHandler(handler);
        // The engine shares the router in which the handler was just registered.
        callEngine = new CallEngine(router, ModuleTag.BUSINESS_MODULE);
        LoginResponse loginResponse = databaseAccessor.getLoginResponse();
        // A stored login restores the user id and security key first, so fetchServerConfig and the
        // follow-up fetches it starts go out as that user.
        if (loginResponse != null) {
            NetManager.setUserId(loginResponse.getUserProfile().getId());
            ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
            // a start with the stored login refreshes what the login fetched (the splash and the
            // main screen re-read the enterprise flag on 5019/5020)
            ((ServiceBinder) binder).fetchServerConfig(false, true);
        }
        // Registered last and unregistered first in onDestroy, so no broadcast posts to the
        // handler after its looper quits.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same binder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        router.unregister(ModuleTag.ACTIVITY_PROXY_MODULE);
        // quitSafely still delivers messages already due but drops delayed ones, such as pending
        // meeting reminders.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * What the managers, the REST calls and the call engine answer: kept where the service holds
     * state, then sent on to the screens.
     */
    private class ServiceHandler extends ThreadedHandler {

        ServiceHandler() {
            super(TAG);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked before the switch, so the kick-out reaches the screens ahead of the failing
            // message, which still goes on below. The stored-login condition makes it fire once:
            // dropSession deletes that row, so later 401s from requests already in flight pass
            // through unchanged.
            if (msg.arg1 == 401 && msg.obj instanceof RestMessage
                    && ((RestMessage) msg.obj).getErrorCode() == LOGGED_IN_ELSEWHERE
                    && databaseAccessor.getLoginResponse() != null) {
                // a login of the account elsewhere ended this session: the screens go to the login
                dropSession();
                sendToMessengers(obtainMessage(Msg.Push.WS_KICKED_OUT, R.string.conflict_login_text, 0));
            }
            switch (msg.what) {
                case Msg.Business.BS_LOGIN_RESPONSE:
                case Msg.Business.BS_WECHAT_LOGIN_RESPONSE:
                    // Only a successful answer is a LoginResponse; a failure carries a
                    // RestMessage, body text or Throwable and stores nothing.
                    if (msg.obj instanceof LoginResponse) {
                        databaseAccessor.saveLoginResponse((LoginResponse) msg.obj);
                    }
                    // Both login kinds leave under one code, so the screens handle a single login
                    // answer.
                    msg.what = Msg.Business.BS_LOGIN_RESPONSE;
                    break;
                case Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE:
                    // An anonymous login is not stored; a successful one refreshes the server
                    // config, which, with no stored login but a key set, ends in WS_ACTIVE instead
                    // of the user fetches.
                    if (msg.obj instanceof LoginResponse) {
                        ((ServiceBinder) binder).fetchServerConfig(false, true);
                    }
                    break;
                case Msg.Business.BS_CMR_RESPONSE:
                    // Only a room object replaces the cache; a null first-room answer or a failure
                    // keeps the old one, yet the message is still forwarded.
                    if (msg.obj instanceof CloudMeetingRoom) {
                        cloudMeetingRoom = (CloudMeetingRoom) msg.obj;
                    }
                    break;
                case Msg.Business.BS_LAYER_OPERATION_RESPONSE:
                    if (msg.obj instanceof LayerOperation) {
                        layerOperation = (LayerOperation) msg.obj;
                    }
                    break;
                case Msg.Business.BS_NEMO_ALBUM_LOADED:
                    // A failed album load carries a status or Throwable, not a List, so the
                    // previous albums stay.
                    if (msg.obj instanceof List) {
                        familyAlbums = (List<FamilyAlbum>) msg.obj;
                    }
                    break;
                case NEWS_SAVED:
                    // Messages under this local code leave under the news code the screens listen
                    // for.
                    msg.what = Msg.Business.BS_NOTICE_NEWS_MESSAGE;
                    break;
                case Msg.Business.BS_VOTE_START:
                    // The vote and answer events arrive with JSON text in obj and leave with the
                    // parsed response object.
                    msg.obj = JsonUtils.fromJson((String) msg.obj, VoteStartResponse.class);
                    break;
                case Msg.Business.BS_VOTE_STOP:
                    msg.obj = JsonUtils.fromJson((String) msg.obj, VoteStopResponse.class);
                    break;
                case Msg.Business.BS_PUBLIC_ANSWER:
                    msg.obj = JsonUtils.fromJson((String) msg.obj, PublicAnswerResponse.class);
                    break;
                case Msg.Business.BS_BIND_NC20_DEVICE_ENTERPRISE_FAILE:
                    // the binding screen reads the server's refusal as the binding's answer
                    if (msg.obj instanceof RestMessage) {
                        // Round-trips through JSON so the same fields arrive as an NC20Response,
                        // the type the success converter also gives; a Throwable or body text
                        // passes unchanged.
                        msg.obj = JsonUtils.fromJson(JsonUtils.toJson(msg.obj), NC20Response.class);
                    }
                    break;
                case Msg.Business.BS_ADMIN_CHECK_SUCCESS:
                    // A confirmed admin check re-downloads the enterprise contacts; the success
                    // message itself is still forwarded.
                    syncContacts();
                    break;
                case Msg.Business.BS_SCHEDULED_MEETINGS_SUCCESS:
                    // A newly scheduled meeting triggers a fresh list, whose answer reschedules
                    // the reminders below.
                    fetchScheduledMeetings();
                    break;
                case Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE:
                    // the new list replaces the reminders of the last one; each meeting not yet
                    // over is reminded (5011) at its start
                    removeMessages(Msg.Business.BS_SCHEDULED_MEETING_REMINDER);
                    if (msg.obj instanceof ScheduledMeeting[]) {
                        for (ScheduledMeeting meeting : (ScheduledMeeting[]) msg.obj) {
                            // A meeting already over is skipped; the delay is its start minus now,
                            // floored at 0. Example: a meeting from 10:00 to 11:00 seen at 09:50
                            // waits 600000 ms; seen at 10:30 the negative delay becomes 0 and it
                            // fires at once; seen at 11:05 it is skipped.
                            if (meeting.getEndTime() > System.currentTimeMillis()) {
                                // The reminder comes back through this handler, matches no case
                                // and goes to the screens with the meeting as obj.
                                sendMessageDelayed(obtainMessage(Msg.Business.BS_SCHEDULED_MEETING_REMINDER, meeting),
                                        Math.max(0, meeting.getStartTime() - System.currentTimeMillis()));
                            }
                        }
                    }
                    break;
                case Msg.Call.CA_INCOMMING_CALL:
                    // The call screen opens from here, and the message is still forwarded so the
                    // screens also learn of the call.
                    startIncomingCall(msg.getData().getInt(CallConst.KEY_CALL_INDEX),
                            (CallInfo) msg.getData().getSerializable(CallConst.KEY_CALL_INFO));
                    break;
                default:
                    break;
            }
            // Every message reaches the screens whatever its case did, so any rewrite of what or
            // obj above is what they see.
            sendToMessengers(msg);
        }
    }

    /**
     * Opens the call screen ringing for the engine's incoming call.
     */
    private void startIncomingCall(int callIndex, CallInfo callInfo) {
        // Started from a service context, so it needs a new task; the call index in the extras
        // lets answering or dropping name this call.
        Intent intent = new Intent(this, JalrovikCallActivity.class);
        CallIntent.putExtra(intent, IntentActions.Call.INCOMING, null, null, callInfo.getPeerType(),
                callInfo.getCallMode(), callInfo.getRemoteURI(), null, null);
        intent.putExtra(CallIntent.EXTRA_CALL_INDEX, callIndex);
        intent.putExtra("caller_number", callInfo.getCallerNumber());
        intent.putExtra("group_vc", callInfo.getGroupvc());
        intent.putExtra("remoteName", callInfo.getRemoteName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The call engine, for a test to raise calls and meeting events as the far end.
     */
    public CallEngine getCallEngine() {
        return callEngine;
    }

    @Override
    public void sendMessage(int what, Object obj) {
        // Managers that were given this service as their BusinessModuleProcessor report through
        // here, always with arg1 0, via the handler.
        sendToScreens(what, 0, obj);
    }

    /**
     * Sends a copy of the message to every registered Messenger and drops those whose screen is
     * gone.
     */
    private void sendToMessengers(Message message) {
        // Each Messenger gets its own copy from Message.obtain(message), since the Looper recycles
        // the original once handleMessage returns and a sent message belongs to its receiver.
        for (Messenger messenger : messengers) {
            try {
                messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                // A RemoteException means the receiving side is gone; removing it inside the loop
                // is allowed by the copy-on-write list.
                L.w(TAG, "messenger gone, dropped", e);
                messengers.remove(messenger);
            }
        }
    }

    /**
     * A local message code that ServiceHandler renames before forwarding.
     */
    private static final int NEWS_SAVED = 10106;

    /** The server's error code of a 401 to a key that a login of the account elsewhere replaced. */
    private static final int LOGGED_IN_ELSEWHERE = 1006;

    private void request(Observable<Object> call, int what, Function<Object, Object> convert) {
        // For calls whose success and failure share one code, the screens tell them apart by arg1
        // (200 or an HTTP status) and the type of obj.
        request(call, what, what, convert);
    }

    /**
     * Runs a REST call off the main thread. Its value, turned by convert, goes to the screens as
     * what with arg1 200; an HTTP error goes as failureWhat with its status and the server's
     * RestMessage, any other failure with the Throwable.
     */
    private void request(Observable<Object> call, final int what, int failureWhat,
                         final Function<Object, Object> convert) {
        // The call runs on the io scheduler and its callbacks post to the handler, so every result
        // is handled on the handler's thread. The subscriber's message starts under failureWhat,
        // and onNext switches it to what.
        call.subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<Object>(handler, TAG, failureWhat) {
                    @Override
                    public void onNext(Object value, boolean isJSON) {
                        super.onNext(value, isJSON);
                        // A convert that throws goes to onException, which sends this same message
                        // with the Throwable as obj, so screens check obj's type as well as arg1.
                        getMessage().what = what;
                        try {
                            getMessage().obj = convert == null ? value : convert.apply(value);
                        } catch (Exception e) {
                            onException(e);
                            return;
                        }
                        // 200 marks success in the same field that carries the HTTP status on
                        // failure.
                        getMessage().arg1 = 200;
                        handler.sendMessage(getMessage());
                    }
                });
    }

    private static Function<Object, Object> as(final Class<?> type) {
        // Serialises the value to JSON and parses it back as type, so a loosely typed body of maps
        // and lists becomes the model class.
        return value -> JsonUtils.fromJson(JsonUtils.toJson(value), type);
    }

    private void sendToScreens(int what, int arg1, Object obj) {
        // The message targets the service's own handler, so it passes the ServiceHandler checks
        // and renames before the screens; any thread may call this.
        Message message = Message.obtain(handler, what);
        message.arg1 = arg1;
        message.obj = obj;
        message.sendToTarget();
    }

    private long currentUserId() {
        UserProfile userProfile = databaseAccessor.getLoginUser();
        // 0 stands for no logged-in user; logout relies on that value.
        return userProfile == null ? 0 : userProfile.getId();
    }

    /**
     * An event of the app goes to the server's event report, and to the analytics service, named
     * by its type.
     */
    private void reportEvent(Map<String, String> event) {
        // Failures of the server report are only logged, and no screen hears of them.
        ApiManager.getInstance().getAccountService().postEventReport(HashUtils.toRequestBody(event))
                .subscribeOn(Schedulers.io()).subscribe(value -> { }, error -> L.e(TAG, "event report failed", error));
        // type is removed only after the report's body was built from the map, so analytics gets
        // it as the event name and the other keys as parameters.
        AnalyticsTracker.onEvent(this, event.remove("type"), event);
    }

    private void fetchCloudMeetingRoom() {
        request(ShareApi.getInstance().fetchCloudMeetingRoom(currentUserId()), Msg.Business.BS_CMR_RESPONSE,
                value -> {
                    CloudMeetingRoom[] rooms = JsonUtils.fromJson(JsonUtils.toJson(value), CloudMeetingRoom[].class);
                    // The server lists rooms, and only the first is kept; an empty or missing list
                    // gives null, which ServiceHandler does not store.
                    return rooms == null || rooms.length == 0 ? null : rooms[0];
                });
    }

    /**
     * The operation the server runs now, kept for the main screen's layer (4221).
     */
    private void fetchLayerOperation() {
        // Converted to LayerOperation so the ServiceHandler type check caches it; a failure keeps
        // the cached one.
        request(ApiManager.getInstance().getNemoClient().getOperationActivity(),
                Msg.Business.BS_LAYER_OPERATION_RESPONSE, as(LayerOperation.class));
    }

    /**
     * The meetings the user scheduled or is invited to (5010).
     */
    private void fetchScheduledMeetings() {
        // Converted to an array so the ServiceHandler array check schedules reminders from it.
        request(ApiManager.getInstance().getNemoClient().getScheduledMeetings(),
                Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE, as(ScheduledMeeting[].class));
    }

    /**
     * The albums of the user's devices (4200): each device the server lists for the user, with
     * the recordings of its album.
     */
    private void fetchAlbums() {
        // One request lists the user's devices; concatMap then fetches each device's album records
        // one after another, keeping the device order, and counts them. toList gathers one
        // FamilyAlbum per device, so any single failure fails the whole load and no partial list
        // is sent. Example: two devices with 3 and 0 records give albums of 3 and 0.
        request(ApiManager.getInstance().getContactClient().getUserNemos(currentUserId(), 0)
                        .flatMapIterable(value -> Arrays.asList(JsonUtils.fromJson(JsonUtils.toJson(value), UserDevice[].class)))
                        .concatMap(device -> ApiManager.getInstance().getCloudMeetingService().getAlbumRecords(device.getId())
                                .map(records -> new FamilyAlbum(device.getId(), device.getDisplayName(),
                                        JsonUtils.fromJson(JsonUtils.toJson(records), Object[].class).length)))
                        .toList().toObservable().cast(Object.class),
                Msg.Business.BS_NEMO_ALBUM_LOADED, null);
    }

    /**
     * Downloads the logged-in user's enterprise contacts into the database, with the enterprise's
     * status from the answer's headers: 5054 with that status (5019 first when the user is in no
     * enterprise any more, 5020 when the stored login has the user newly in one).
     */
    private void syncContacts() {
        long userId = currentUserId();
        // Asks with this user's stored contact version and enterprise id; SaveContactFunction
        // writes the answer to the database inside the request chain, before
        // BS_UPDATE_CONTACT_DATA goes out.
        request(ApiManager.getInstance().getContactClient()
                        .getContactsWithFile(EnterprisePreferences.getInstance().getVersion(userId),
                                EnterprisePreferences2.getInstance().getEnterpriseId(userId), null)
                        .map(new SaveContactFunction(this, databaseAccessor, userId)).cast(Object.class),
                Msg.Business.BS_UPDATE_CONTACT_DATA, null);
    }

    /**
     * The session of this phone ends: the login row and the security key go.
     */
    private void dropSession() {
        // The stored login goes first, then the key and user id that new requests use, then the
        // cached per-user data; pending reminders are cancelled so none fires for the old user.
        databaseAccessor.deleteLoginData();
        ApiManager.getInstance().setSecurityKey(null);
        NetManager.setUserId(0);
        cloudMeetingRoom = null;
        layerOperation = null;
        familyAlbums = new ArrayList<>();
        handler.removeMessages(Msg.Business.BS_SCHEDULED_MEETING_REMINDER);
    }

    /**
     * Each method is an IServiceAIDL entry point; calls from other processes arrive on binder
     * threads, so those needing the network only post work, and their answers return later through
     * the registered Messengers.
     */
    private class ServiceBinder extends IServiceAIDL.Stub {

        // screens

        @Override
        public void registerMessenger(Messenger messenger) {
            // Null and an already-registered Messenger are ignored, so a screen that registers
            // again gets no duplicate copies.
            if (messenger != null && !messengers.contains(messenger)) {
                messengers.add(messenger);
            }
        }

        @Override
        public void unregisterMessenger(Messenger messenger) {
            // Removing a Messenger that is not registered does nothing.
            messengers.remove(messenger);
        }

        @Override
        public void reportUserAction(String screen, String tag, String data, String message) {
            // The map is built fresh on every call because reportEvent removes type from the map
            // it is given.
            Map<String, String> event = new HashMap<>();
            event.put("type", "userAction");
            event.put("screen", screen);
            event.put("tag", tag);
            event.put("data", data);
            event.put("message", message);
            NemoAppService.this.reportEvent(event);
        }

        @Override
        public void reportUserAction(String action) {
            Map<String, String> event = new HashMap<>();
            event.put("type", "userAction");
            event.put("action", action);
            NemoAppService.this.reportEvent(event);
        }

        @Override
        public void reportEvent(String type, String status, String operationId) {
            Map<String, String> event = new HashMap<>();
            event.put("type", type);
            event.put("status", status);
            event.put("operationId", operationId);
            NemoAppService.this.reportEvent(event);
        }

        @Override
        public void reportShareEvent(String type, String url) {
            Map<String, String> event = new HashMap<>();
            event.put("type", type);
            event.put("url", url);
            NemoAppService.this.reportEvent(event);
        }

        @Override
        public void sendUpgradeEvent(String event) {
            // Reported as an event of type upgrade, with the given text as its status.
            reportEvent("upgrade", event, null);
        }

        /**
         * The upgrade check has stored whether a new version is out: the screens read it again.
         */
        @Override
        public void notifyVersionState() {
            // The flag is read from preferences at the moment of the call and sent as obj through
            // the handler.
            sendToScreens(Msg.Business.BS_CLIENT_HAS_NEW_VERSION, 0, new BrandGuidePreferences(NemoAppService.this).hasNewVersion());
        }

        @Override
        public boolean isNetworkConnected() {
            // The same check backs isNetworkAvailable; a missing ConnectivityManager counts as not
            // connected.
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        @Override
        public boolean isNetworkAvailable() {
            return isNetworkConnected();
        }

        @Override
        public NetworkState getNetworkState() {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Not connected gives NONE, connected mobile gives MOBILE, and any other connected
            // type gives WIFI.
            if (info == null || !info.isConnected()) {
                return new NetworkState(NetworkState.NetworkType.NONE);
            }
            return new NetworkState(info.getType() == ConnectivityManager.TYPE_MOBILE
                    ? NetworkState.NetworkType.MOBILE : NetworkState.NetworkType.WIFI);
        }

        /**
         * Opens the system's notification settings of this app.
         */
        @Override
        public void openSettings() {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        /**
         * The new features have been read: the screens update their marks.
         */
        @Override
        public void notifyNewFeatureUpdated() {
            sendToScreens(Msg.Business.BS_UPDATE_NEW_FEATURE, 0, null);
        }

        /**
         * The debug settings changed; the stand-in call engine has none to reload.
         */
        @Override
        public void notifyDebugSettingChanged() {
            L.i(TAG, "debug settings changed");
        }

        /**
         * The launcher badge: no launcher here shows one.
         */
        @Override
        public void updateDesktopBadge() {
            L.i(TAG, "launcher badge not supported");
        }

        // account

        /**
         * True while no user is logged in on this phone.
         */
        @Override
        public boolean isLoggedOut() {
            // The stored login row is the only login flag; isLoggedIn returns its negation.
            return databaseAccessor.getLoginResponse() == null;
        }

        @Override
        public LoginResponse getLoginResponse() {
            return databaseAccessor.getLoginResponse();
        }

        @Override
        public LoginResponse getLoginResponseCurrent() {
            // Returns the same stored row as getLoginResponse.
            return databaseAccessor.getLoginResponse();
        }

        @Override
        public UserProfile getUserProfileCurrent() {
            return databaseAccessor.getLoginUser();
        }

        @Override
        public UserProfile getUserProfile(long userId) {
            UserProfile userProfile = databaseAccessor.getLoginUser();
            // Only the logged-in user's profile is held, so any other id, or no login at all,
            // gives null.
            return userProfile != null && userProfile.getId() == userId ? userProfile : null;
        }

        @Override
        public UserDevice getUserDevice() {
            return databaseAccessor.getLoginDevice();
        }

        @Override
        public UserDevice getUserDevice(long deviceId) {
            UserDevice userDevice = databaseAccessor.getLoginDevice();
            // Only the login's device is held, so any other id, or no login at all, gives null.
            return userDevice != null && userDevice.getId() == deviceId ? userDevice : null;
        }

        @Override
        public CloudMeetingRoom getCloudMeetingRoom() {
            return cloudMeetingRoom;
        }

        @Override
        public void login(LoginParams params) {
            // The manager posts its answer to the handler, where a successful response is stored.
            LoginManager.getInstance().login(handler, false, params);
        }

        @Override
        public void loginWechat(WechatLoginParams params) {
            LoginManager.getInstance().wechatLogin(handler, params);
        }

        @Override
        public void wechatBindPhone(WechatBindPhoneParams params) {
            LoginManager.getInstance().wechatBindPhone(handler, params);
        }

        @Override
        public void oauthLogin(OauthLoginParams params) {
            LoginManager.getInstance().oauthLogin(handler, params);
        }

        @Override
        public void updateLogin(LoginParams params) {
            // An anonymous login; ServiceHandler follows a successful one with a server config
            // fetch.
            LoginManager.getInstance().anonymousLogin(handler, params);
        }

        /**
         * Fetches the server's configuration (4087, data isFromLoginActivity) with the app's web
         * pages, then the user's cloud meeting room (4520), the operation the server runs (4221), the
         * enterprise contacts and the albums of the user's devices (4200).
         */
        @Override
        public void fetchServerConfig(final boolean fromLoginActivity, boolean refresh) {
            // A failure goes out as BS_SERVER_CONFIG_RESPONSE with the HTTP status, and none of
            // the follow-up fetches run.
            ApiManager.getInstance().getNemoClient().getServerConfig()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new HttpSubscriber<Object>(handler, TAG, Msg.Business.BS_SERVER_CONFIG_RESPONSE) {
                        @Override
                        public void onNext(Object value, boolean isJSON) {
                            super.onNext(value, isJSON);
                            // The config is stored in NetManager before the message is sent, so a
                            // screen reacting to it already reads the new config.
                            NetManager.setServerConfig(JsonUtils.fromJson(JsonUtils.toJson(value),
                                    NetManager.ServerConfigResponse.class));
                            getMessage().arg1 = 200;
                            // The flag rides in the message's Bundle, which Message.obtain copies
                            // for each Messenger.
                            getMessage().getData().putBoolean("isFromLoginActivity", fromLoginActivity);
                            handler.sendMessage(getMessage());
                            AppPreferences2.getInstance().setUrlBean(JsonUtils.fromJson(JsonUtils.toJson(value),
                                    UrlBean.class));
                            // With a stored login, the user's data is refreshed by five
                            // independent requests, each reporting under its own code, in no fixed
                            // order of arrival. Otherwise WS_ACTIVE goes out only when a security
                            // key is set, and with neither nothing more happens.
                            if (databaseAccessor.getLoginResponse() != null) {
                                fetchCloudMeetingRoom();
                                // This build has no push channel to announce an operation
                                // (notification 19): it is fetched with the user's data.
                                fetchLayerOperation();
                                syncContacts();
                                fetchAlbums();
                                fetchScheduledMeetings();
                            } else if (ApiManager.getSecurityKey() != null) {
                                // This build has no push channel: a guest's session is active
                                // once the server's configuration is in.
                                sendToScreens(Msg.Push.WS_ACTIVE, 200, null);
                            }
                        }
                    });
        }

        @Override
        public void setFlags(boolean fromLoginActivity, boolean refresh) {
            // Same as fetchServerConfig.
            fetchServerConfig(fromLoginActivity, refresh);
        }

        /**
         * The server changed: the session on the old one ends.
         */
        @Override
        public void reset() {
            dropSession();
        }

        @Override
        public void logout() {
            // With no logged-in user there is nothing to tell the server, so the session is
            // dropped locally and no BS_LOGOUT is sent. Otherwise doOnEach drops the session on
            // the answer, on completion and on an error alike, and BS_LOGOUT then carries 200 or
            // the failure.
            long userId = currentUserId();
            if (userId == 0) {
                dropSession();
                return;
            }
            // The session goes once the server has answered: the logout itself needs the key.
            request(ApiManager.getInstance().getNemoClient().logout(userId)
                    .doOnEach(notification -> dropSession()), Msg.Business.BS_LOGOUT, null);
        }

        @Override
        public void clearState(String reason) {
            // The reason is not used; the session is dropped locally and no message goes to the
            // screens.
            dropSession();
        }

        @Override
        public void updateUserKickedOutPrompt(String reason) {
            // Same as clearState: the reason is not used and the session is dropped silently.
            dropSession();
        }

        /**
         * A code to bind a phone to a WeChat account may go to a registered phone; a code to
         * register one may not (2032).
         */
        @Override
        public void requestSmsCode(String phone, String serial, String mode) {
            // Only the exact mode smsWeChatLogin takes the check-code path; any other mode, null
            // included, asks for a registration code. The value is discarded, so success reaches
            // the screens with obj null and arg1 200.
            request("smsWeChatLogin".equals(mode)
                    ? ApiManager.getInstance().getAccountService().checkVerificationCode(phone, null)
                    : ApiManager.getInstance().getAccountService().register(phone, false, null), Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE,
                    value -> null);
        }

        @Override
        public void sendActivationCode(String phone, String serial, String channel) {
            // Sends a reset-password code under the reset message code; serial and channel are not
            // passed on.
            request(ApiManager.getInstance().getAccountService().resetPassword(phone, false, null),
                    Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE, value -> null);
        }

        @Override
        public void sendVerificationCode(String phone, String serial, String channel) {
            // The same request as sendActivationCode, reported under the plain activation code.
            request(ApiManager.getInstance().getAccountService().resetPassword(phone, false, null),
                    Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE, value -> null);
        }

        @Override
        public void resetPassword(String phone, String code, String password) {
            // The body goes to the server as these three fields, built into a request body by
            // HashUtils.
            Map<String, String> body = new HashMap<>();
            body.put("phone", phone);
            body.put("verificationCode", code);
            body.put("password", password);
            request(ApiManager.getInstance().resetPassword(HashUtils.toRequestBody(body)),
                    Msg.Business.BS_RESET_PWD_RESPONSE, value -> null);
        }

        @Override
        public void submitVerificationCode(String purpose, String password, String code, String phone) {
            // Reorders its arguments into resetPassword's; purpose is not passed on.
            resetPassword(phone, code, password);
        }

        @Override
        public void register(RegisterParams params) {
            // The params serialise themselves to JSON as the request body.
            request(ApiManager.getInstance().register(
                    RequestBody.create(MediaTypes.json(), params.toRegisterParamsJson())), Msg.Business.BS_REGISTRATION_RESPONSE,
                    value -> null);
        }

        @Override
        public void refreshState() {
            // Refreshes only the cloud meeting room.
            fetchCloudMeetingRoom();
        }

        @Override
        public void syncFriendRequests() {
            // The answer is parsed as an array and handed to the screens as a List.
            request(ApiManager.getInstance().getContactClient().getFriendRequests(currentUserId()),
                    Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE,
                    value -> Arrays.asList(JsonUtils.fromJson(JsonUtils.toJson(value), FriendReqData[].class)));
        }

        @Override
        public void changePassword(String oldPassword, String newPassword) {
            Map<String, String> body = new HashMap<>();
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
            request(ApiManager.getInstance().changePassword(HashUtils.toRequestBody(body)),
                    Msg.Business.BS_CHANGE_PWD_RESPONSE, value -> null);
        }

        /**
         * After the password changed the user logs in again.
         */
        @Override
        public void startRecording() {
            // The session is dropped and BS_LOGOUT with 200 goes through the handler, so the
            // screens react as after a server logout.
            dropSession();
            sendToScreens(Msg.Business.BS_LOGOUT, 200, null);
        }

        @Override
        public void deleteNewsMessage(String messageId) {
            // Looks the message up by id and deletes only a row it finds; an unknown id is
            // ignored.
            MessageData message = databaseAccessor.getNewsDBHelper().queryNewsMessageByMsgId(messageId);
            if (message != null) {
                databaseAccessor.getNewsDBHelper().deleteNewsMessage(message);
            }
        }

        @Override
        public void agreeFriendInvitation(long userId) {
            // Accepting is sent as this user inviting the other user's id, passed as text.
            request(ApiManager.getInstance().getContactClient().inviteNemos(currentUserId(), String.valueOf(userId), null),
                    Msg.Business.BS_AGREE_INVITE_FREND_RESPONSE, value -> null);
        }

        @Override
        public void refreshCloudMeetingRoom() {
            fetchCloudMeetingRoom();
        }

        @Override
        public void bindEmail(BindEmailParam params) {
            request(ApiManager.getInstance().getNemoClient().bindEmail("rflink", HashUtils.toRequestBody(params)),
                    Msg.Business.BS_BIND_EMAIL_RESPONSE, value -> null);
        }

        @Override
        public void saveEmail(String email, boolean validated) {
            // Edits the stored login row and writes it back, so later reads of the login see the
            // new email and flag; with no login nothing changes.
            LoginResponse loginResponse = databaseAccessor.getLoginResponse();
            if (loginResponse != null) {
                loginResponse.getUserProfile().setEmail(email);
                loginResponse.getUserProfile().setValidate(validated);
                databaseAccessor.saveLoginResponse(loginResponse);
            }
        }

        @Override
        public void setDisplayName(String displayName) {
            // Edits the stored profile's display name and writes the row back; with no login
            // nothing changes.
            LoginResponse loginResponse = databaseAccessor.getLoginResponse();
            if (loginResponse != null) {
                loginResponse.getUserProfile().setDisplayName(displayName);
                databaseAccessor.saveLoginResponse(loginResponse);
            }
        }

        /**
         * Fetches the user's news after the timeline the screen stored.
         */
        @Override
        public void setUserTimeline(long userId, String timeline) {
            // A null or non-numeric timeline falls back to 0; "1700" gives 1700. userId is not
            // used.
            long timestamp = 0;
            try {
                timestamp = timeline == null ? 0 : Long.parseLong(timeline);
            } catch (NumberFormatException e) {
                L.w(TAG, "timeline not a number: " + timeline);
            }
            // Each fetch gets a new random id, and the manager answers through the handler and the
            // router.
            NewsManager.getInstance().getNewsMessage(handler, router, ModuleTag.BUSINESS_MODULE, timestamp,
                    UUID.randomUUID().toString(), databaseAccessor);
        }

        @Override
        public void updateTimeline(long userId, String timeline) {
            setUserTimeline(userId, timeline);
        }

        @Override
        public void updatePushToken(String token, long deviceId) {
            // With convert null, the raw answer reaches the screens as obj.
            request(ApiManager.getInstance().getCloudMeetingService().uploadDeviceToken(deviceId, token),
                    Msg.Business.BS_REGISTER_PUSH_NOTIFICATION_RESPONSE, null);
        }

        // main screen

        @Override
        public WelcomeOperation getWelcomeOperation() {
            // Read from the database, so it outlives the service.
            return databaseAccessor.getWelcomeOperation();
        }

        @Override
        public void setWelcome(WelcomeOperation welcomeOperation) {
            databaseAccessor.saveWelcomeOperation(welcomeOperation);
        }

        /**
         * The full address of a pushed link, as 4222 with the URL.
         */
        @Override
        public void requestPushFullUrl(String urlId) {
            // A map answer is reduced to its url entry, which may be null; any other value is
            // forwarded as it is.
            request(ApiManager.getInstance().getNemoClient().getPushedActivity(urlId), Msg.Business.BS_GET_ADVERT_URL_RESPONSE,
                    value -> value instanceof Map ? ((Map<?, ?>) value).get("url") : value);
        }

        @Override
        public void loadPushfullUrl(String urlId) {
            requestPushFullUrl(urlId);
        }

        /**
         * The advert page: none is kept.
         */
        @Override
        public String getAdvertUrl() {
            return null;
        }

        @Override
        public Promotion getPromotion() {
            return null;
        }

        @Override
        public LayerOperation getLayerOperation() {
            return layerOperation;
        }

        @Override
        public boolean isLoggedIn() {
            return !isLoggedOut();
        }

        @Override
        public void registerListener() {
            // Only logs the call.
            L.i(TAG, "album listener");
        }

        @Override
        public void cleanAlbumReadCount(long deviceId) {
            // Marks the album's current recording count as seen; a device not among the loaded
            // albums gets no mark. Example: an album of 7 recordings gets mark 7, and counts 0
            // unread until a later load shows more.
            for (FamilyAlbum album : familyAlbums) {
                if (album.getDeviceId() == deviceId) {
                    readAlbumRecords.put(deviceId, album.getRecordCount());
                }
            }
        }

        /**
         * The unread family-album count: the recordings of the user's devices not yet seen.
         */
        @Override
        public long countUnreadFamilyAlbums() {
            long unread = 0;
            for (FamilyAlbum album : familyAlbums) {
                Integer read = readAlbumRecords.get(album.getDeviceId());
                // A device with no mark counts all its recordings. Example: albums of 5 and 2
                // recordings with marks 3 and none give 2 + 2 = 4. The marks outlive an album
                // reload, since only familyAlbums is replaced.
                unread += album.getRecordCount() - (read == null ? 0 : read);
            }
            return unread;
        }

        @Override
        public List<FamilyAlbum> listFamilyAlbums() {
            return familyAlbums;
        }

        @Override
        public void selectItem(long userId) {
            // Success and failure have separate codes, and a successful answer is converted to
            // RestResponse.
            request(ApiManager.getInstance().getContactClient().checkVoucherUser(userId),
                    Msg.Business.BS_TICKETS_ENTER_SUCCESS, Msg.Business.BS_TICKETS_ENTER_FAIL, as(RestResponse.class));
        }

        @Override
        public void setItemId(long userId) {
            // One code for both outcomes, told apart by arg1, with the raw answer as obj.
            request(ApiManager.getInstance().getContactClient().checkDistributorUser(userId),
                    Msg.Business.BS_TICKETS_NEWS_MESSAGE, null);
        }

        /**
         * Asks for the user's ticket status (5076, or 5077 on failure).
         */
        @Override
        public void deleteItem(long userId) {
            request(ApiManager.getInstance().getNemoClient().getLastVoucherReceive(userId),
                    Msg.Business.BS_PRICE_TICKETS_INFO_SUCCESS, Msg.Business.BS_PRICE_TICKETS_INFO_FAIL,
                    as(TicketsBean.class));
        }

        // enterprise and news

        @Override
        public void fetchNewsMessages(long userId, String lastMessageId) {
            // lastMessageId is not used; the fetch starts from the timeline stored for this user
            // in preferences.
            setUserTimeline(userId, UserPreferences.getInstance().getTimeline(userId));
        }

        @Override
        public void agreeJoinEnterprise(String enterpriseId, String messageId, String operation) {
            // Each enterprise call passes the handler, the router, this service as processor and
            // the accessor; results reach the screens through ServiceHandler or sendMessage.
            EnterpriseManager.getInstance().agreeJoinEnterprise(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, enterpriseId, messageId, operation, databaseAccessor);
        }

        @Override
        public void matchEnterpriseName(String name) {
            EnterpriseManager.getInstance().fuzzyMatchEnterprise(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, name, databaseAccessor);
        }

        @Override
        public void createEnterprise(EnterpriseParams params) {
            EnterpriseManager.getInstance().createEnterprise(handler, router, ModuleTag.BUSINESS_MODULE, params,
                    NemoAppService.this, databaseAccessor);
        }

        @Override
        public void attachNc20ToEnterprise(String deviceId, String enterpriseId) {
            // On failure ServiceHandler turns the server's RestMessage into an NC20Response, so
            // both outcomes carry the same type.
            Map<String, String> body = new HashMap<>();
            body.put("deviceId", deviceId);
            body.put("enterpriseId", enterpriseId);
            request(ApiManager.getInstance().getNemoClient().postExternalDevice(HashUtils.toRequestBody(body)),
                    Msg.Business.BS_BIND_NC20_DEVICE_ENTERPRISE_SUCCESS, Msg.Business.BS_BIND_NC20_DEVICE_ENTERPRISE_FAILE,
                    as(NC20Response.class));
        }

        @Override
        public void applyJoinEnterprise(String enterpriseId) {
            EnterpriseManager.getInstance().applyJoinEnterprise(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, enterpriseId, databaseAccessor);
        }

        @Override
        public void requestEnterpriseConfig(String enterpriseId) {
            EnterpriseManager.getInstance().queryConfig(handler, router, ModuleTag.BUSINESS_MODULE, enterpriseId,
                    NemoAppService.this, databaseAccessor);
        }

        @Override
        public void setUserName(String name) {
            // Same as setDisplayName.
            setDisplayName(name);
        }

        @Override
        public void checkAdminApproval(String enterpriseId, boolean flag) {
            EnterpriseManager.getInstance().checkAdminApproval(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, enterpriseId, flag, databaseAccessor);
        }

        @Override
        public void mergeEnterprise() {
            EnterpriseManager.getInstance().mergeEnterprise(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, databaseAccessor);
        }

        @Override
        public void stopRecording() {
            // Runs the enterprise manager's charge query, which answers through the handler.
            EnterpriseManager.getInstance().queryCharge(handler, router, ModuleTag.BUSINESS_MODULE,
                    NemoAppService.this, databaseAccessor);
        }

        @Override
        public List<EnterpriseContact> listEnterpriseContactsAll() {
            // Wraps each stored member in an EnterpriseContact; an empty table gives an empty
            // list.
            List<EnterpriseContact> contacts = new ArrayList<>();
            for (DepartmentsMumber member : databaseAccessor.listContactMembers()) {
                contacts.add(new EnterpriseContact(member));
            }
            return contacts;
        }

        @Override
        public List<NemoCircle> listNemoCircles() {
            // Always a new empty list.
            return new ArrayList<>();
        }

        @Override
        public List<WrappedDevice> listWrappedDevices() {
            return new ArrayList<>();
        }

        @Override
        public String getGroupName(String groupNumber) {
            return null;
        }

        // meetings

        @Override
        public void getEnterpriseMeetingRooms(String enterpriseId, boolean needCmr, int page, int size,
                                              String startTime, String endTime) {
            // Success carries a MeetingRoomInfo; failure has its own code.
            request(ApiManager.getInstance().getCloudMeetingService().getEnterpriseMeetingRoomInfo(enterpriseId,
                    needCmr, page, size, startTime, endTime),
                    Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_SUCCESS, Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_FAILE,
                    as(MeetingRoomInfo.class));
        }

        @Override
        public void scheduleMeeting(String requestId, long userProfileId, ScheduleMeetingParams params) {
            // Success makes ServiceHandler fetch the scheduled meetings again, which resets the
            // reminders.
            request(ApiManager.getInstance().getCloudMeetingService().createScheduledMeeting(requestId, userProfileId,
                    HashUtils.toRequestBody(params)), Msg.Business.BS_SCHEDULED_MEETINGS_SUCCESS,
                    Msg.Business.BS_SCHEDULED_MEETINGS_FAILE, as(RestResponse.class));
        }

        @Override
        public void getCopyLinkContent(String meetingNumber) {
            request(ApiManager.getInstance().getAccountService().getShareConferenceInfo(meetingNumber),
                    Msg.Business.BS_RESPONSE_COPYLINKCONTENT, as(CopyLinkContentModel.class));
        }

        @Override
        public void sign(SignParams params) {
            // The manager answers the sign-in through the handler.
            LoginManager.getInstance().sign(handler, params);
        }

        @Override
        public void notifySignStatus(int status, boolean fromRemote) {
            // Sign, vote and answer actions are only reported as events through reportEvent, with
            // their number or text as status.
            reportEvent("sign", String.valueOf(status), null);
        }

        @Override
        public void requestStartVote(int voteType) {
            reportEvent("voteStart", String.valueOf(voteType), null);
        }

        @Override
        public void requestStopVote(int voteType) {
            reportEvent("voteStop", String.valueOf(voteType), null);
        }

        @Override
        public void submitAnswer(String answer) {
            reportEvent("answer", answer, null);
        }

        // call records

        @Override
        public void saveCallRecord(CallRecord record) {
            // Writes first and then notifies with the record as obj, so a screen re-reading the
            // list finds it.
            databaseAccessor.createOrUpdateCallRecord(record);
            sendToScreens(Msg.Business.BS_CALL_RECORD_CHANGED, 0, record);
        }

        @Override
        public CallRecord getRecordByName(String remoteId) {
            return databaseAccessor.queryCallRecordByNumber(remoteId);
        }

        @Override
        public List<CallRecord> listCallRecords() {
            // A new list, so the caller cannot change the one the accessor returned.
            return new ArrayList<>(databaseAccessor.listCallRecords());
        }

        /**
         * Marks every call record read; a running call goes on.
         */
        @Override
        public void hangUp() {
            // Sets hasRead to 0 on every record where it is not already 0, writing only those that
            // change.
            for (CallRecord record : databaseAccessor.listCallRecords()) {
                if (record.getHasRead() != 0) {
                    record.setHasRead(0);
                    databaseAccessor.createOrUpdateCallRecord(record);
                }
            }
        }

        /**
         * Gives every call record of the address the tag as its picture.
         */
        @Override
        public void updateRemoteUrlTag(String remoteUrl, String tag) {
            for (CallRecord record : databaseAccessor.listCallRecords()) {
                // A null address matches no record.
                if (remoteUrl != null && remoteUrl.equals(record.getRemoteUrl())) {
                    record.setUserPictureUrl(tag);
                    databaseAccessor.createOrUpdateCallRecord(record);
                }
            }
        }

        // calls

        @Override
        public boolean isConnected() {
            return callEngine.isConnected();
        }

        @Override
        public CallSession getCallSession() {
            return callEngine.getCallSession();
        }

        @Override
        public void startCallWithOptions(boolean autoAnswer, String remoteUri, PeerType peerType, CallMode callMode,
                                         String remotePhone, String myCellPhone, String localType, String liveId,
                                         List<String> alias) {
            // Only the address and call mode reach the engine; the other options are not passed
            // on.
            callEngine.makeCall(remoteUri, callMode);
        }

        @Override
        public void startCall(boolean autoAnswer, int callIndex, String remoteUri, PeerType peerType, CallMode callMode,
                              boolean fromBundle) {
            // Answers the engine's call at callIndex in the given mode.
            callEngine.answerCall(callIndex, callMode);
        }

        @Override
        public void dropCall(int callIndex, String reason) {
            callEngine.dropCall(callIndex, reason);
        }

        /**
         * The meeting ended: its call goes.
         */
        @Override
        public void resetAll() {
            CallSession callSession = callEngine.getCallSession();
            if (callSession != null) {
                // The current call is dropped with an empty reason; with no session nothing
                // happens.
                callEngine.dropCall(callSession.getCallIndex(), "");
            }
        }

        /**
         * The call ended: a guest's session ends with it.
         */
        @Override
        public void pauseCall() {
            // With no stored login the key belongs to a guest, and clearing it ends that session;
            // a logged-in user's key stays.
            if (isLoggedOut()) {
                ApiManager.getInstance().setSecurityKey(null);
            }
        }

        @Override
        public void resumeCall() {
            L.i(TAG, "resume");
        }

        @Override
        public void setCallModeFor(int callIndex, CallMode callMode) {
            callEngine.setCallMode(callIndex, callMode);
        }

        @Override
        public Map<String, String> getCallStatistics() {
            // Always a new empty map.
            return new HashMap<>();
        }

        @Override
        public NewStatisticsInfo getStatisticsInfo() {
            return callEngine.getStatistics();
        }

        @Override
        public Map<String, String> getSettings() {
            // A copy, so callers cannot change the stored settings.
            return new HashMap<>(callSettings);
        }

        @Override
        public void setCustomLayout(String layoutJson) {
            // Stored and also applied to the engine; the setters below only store.
            callSettings.put("customLayout", layoutJson);
            callEngine.setCustomLayout(layoutJson);
        }

        @Override
        public void setSourceId(String sourceId) {
            callSettings.put("sourceId", sourceId);
        }

        @Override
        public void setLayoutKey(String layoutKey) {
            callSettings.put("layoutKey", layoutKey);
        }

        @Override
        public void setHighQuality(boolean highQuality) {
            // Booleans are stored as the text "true" or "false".
            callSettings.put("highQuality", String.valueOf(highQuality));
        }

        @Override
        public void setLiveId(String liveId) {
            callSettings.put("liveId", liveId);
        }

        @Override
        public void setObserverMode(boolean observer) {
            callSettings.put("observerMode", String.valueOf(observer));
        }

        /**
         * The participants (remote URIs) join the call.
         */
        @Override
        public void addParticipants(int callIndex, String myCellPhone, List<String> remoteUris) {
            // myCellPhone is not passed to the engine.
            callEngine.addParticipants(callIndex, remoteUris);
        }

        @Override
        public void sendFeccCommand(int callIndex, FECCCommand command, int step) {
            // step is not passed to the engine.
            callEngine.sendFeccCommand(callIndex, command);
        }

        @Override
        public void sendDtmf(String dtmf) {
            callEngine.sendDtmf(dtmf);
        }

        @Override
        public void shareWhiteboard(int callIndex, boolean share) {
            // Share, request and release differ only in the flag and the label given to the
            // engine.
            callEngine.setWhiteboardShared(callIndex, share, "share");
        }

        @Override
        public void requestWhiteboard(int callIndex) {
            callEngine.setWhiteboardShared(callIndex, true, "request");
        }

        @Override
        public void releaseWhiteboard(int callIndex) {
            callEngine.setWhiteboardShared(callIndex, false, "release");
        }


        /**
         * Whether the local video is muted.
         */
        @Override
        public boolean isVideoMuted() {
            return videoMuted;
        }

        @Override
        public void enableVideo() {
            videoMuted = false;
            // Turning video on also posts BS_USERACTION_ACCEPT_INCOMMINGCALL to the screens, while
            // disableVideo only records the state.
            sendToScreens(Msg.Business.BS_USERACTION_ACCEPT_INCOMMINGCALL, 0, null);
        }

        @Override
        public void disableVideo() {
            videoMuted = true;
        }

        // The stand-in engine carries no media, so what follows changes nothing it has.

        @Override
        public void setCallViewShown(boolean shown) {
        }

        /**
         * These methods return without any effect.
         */
        @Override
        public void setCallForeground(int callIndex, boolean foreground) {
        }

        @Override
        public void startPolling() {
        }

        @Override
        public void disableNotifications() {
        }

        @Override
        public void setList(int callIndex, List<String> remoteIds) {
        }

        @Override
        public void setCallMute(int callIndex, boolean mute) {
        }

        @Override
        public void sendMessage(String message) {
        }

        @Override
        public void sendChatMessage(String message) {
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public void sendWhiteboardData(String data) {
        }
    }
}
