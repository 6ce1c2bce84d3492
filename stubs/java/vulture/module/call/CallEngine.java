/*
 * Stand-in for the call engine behind vulture.module.call (a native media engine that is not
 * rebuilt here). No audio or video flows. It keeps the calls by index (1, 2, ...) and sends every
 * change through the MessageRouter, from the module tag it was made with to
 * ACTIVITY_PROXY_MODULE, as the messages of Msg.Call that the call screen reads:
 * - 3038 CA_CALL_PREPARE_RESULT: obj the MakeCallResult; data "callIndex";
 * - 3003 CA_CALL_STATE_CHANGED: data "callIndex", "state" (CallState), "reason", "remoteUri";
 * - 3024 CA_LAYOUT_CHANGED: data "callIndex", "layoutInfos" (a video cell per participant);
 * - 3062 CA_ONROSTER_CHANGE: data "callIndex", "rosterinfo" (the participants, the far end speaking);
 * - 3002 CA_INCOMMING_CALL, or 3063 CA_INCOMINGCALL_INCALL while another call is up, and 3014
 *   CA_ADDING_CALL for a call added to the running one: data "callIndex", "callInfo";
 * - 3041 CA_CONF_MGMT: data "callIndex", "chairmanMode", "chairmanUri" (the meeting's chairman);
 * - 3046 CA_WHITE_BOARD_STATE_CHANGED: data "callIndex", "enabled" (shared), "whiteboardReason";
 * - the meeting's own messages (its sign-in and questionnaire: Msg.Business 5023, 5024, 5033) as
 *   they reach the call, with their JSON as obj.
 * A dial is answered at once; a call ends when the app drops it or the far end hangs up. Each
 * participant the app adds joins at once, as the next participant id. The far-end camera commands
 * and DTMF digits sent into a call are kept for a run to read; the statistics are what the call
 * holds. Nothing is drawn on a shared whiteboard.
 */
package vulture.module.call;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.Msg;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterInfo;

import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;

import java.util.ArrayList;
import java.util.List;

public class CallEngine {

    /**
     * The reason a call ends with when the far end hangs up.
     */
    public static final String REASON_REMOTE_HANGUP = "REMOTE_HANGUP";

    /**
     * The far end's participant id in the layout and the roster.
     */
    private static final int FAR_END_PARTICIPANT_ID = 1;

    private static class Call {
        final RemoteUri remoteUri;
        final String remoteName;
        CallMode callMode;
        boolean connected;
        long connectedAt;
        final List<RemoteUri> added = new ArrayList<>();
        String customLayout;
        final List<FECCCommand> feccCommands = new ArrayList<>();
        final StringBuilder dtmf = new StringBuilder();

        Call(RemoteUri remoteUri, String remoteName, CallMode callMode) {
            this.remoteUri = remoteUri;
            this.remoteName = remoteName;
            this.callMode = callMode;
        }
    }

    private final MessageRouter router;
    private final ModuleTag moduleTag;
    private final SparseArray<Call> calls = new SparseArray<>();
    private int lastCallIndex;

    public CallEngine(MessageRouter router, ModuleTag moduleTag) {
        this.router = router;
        this.moduleTag = moduleTag;
    }

    /**
     * Dials remoteUri ("value@TYPE"): reports the prepare result, then the call connecting and
     * connected, with the far end's layout and roster.
     */
    public synchronized MakeCallResult makeCall(String remoteUri, CallMode callMode) {
        int callIndex = ++lastCallIndex;
        Call call = new Call(new RemoteUri(remoteUri), null, callMode);
        calls.put(callIndex, call);
        MakeCallResult result = new MakeCallResult(true, callIndex);
        Message message = message(Msg.Call.CA_CALL_PREPARE_RESULT, callIndex);
        message.obj = result;
        send(message);
        reportState(callIndex, call, CallState.CALL_STATE_CONNECTING, "");
        connect(callIndex, call);
        return result;
    }

    /**
     * A call from remoteUri reaches this side and rings until answerCall or dropCall.
     *
     * @return its call index
     */
    public synchronized int raiseIncomingCall(String remoteUri, String remoteName, String callerNumber) {
        return ring(calls.size() > 0 ? Msg.Call.CA_INCOMINGCALL_INCALL : Msg.Call.CA_INCOMMING_CALL, remoteUri,
                remoteName, callerNumber);
    }

    /**
     * A call that the far side adds to the running one rings until answerCall or dropCall.
     *
     * @return its call index
     */
    public synchronized int raiseAddingCall(String remoteUri, String remoteName, String callerNumber) {
        return ring(Msg.Call.CA_ADDING_CALL, remoteUri, remoteName, callerNumber);
    }

    private int ring(int what, String remoteUri, String remoteName, String callerNumber) {
        int callIndex = ++lastCallIndex;
        Call call = new Call(new RemoteUri(remoteUri), remoteName, CallMode.CallMode_AudioVideo);
        calls.put(callIndex, call);
        CallInfo callInfo = new CallInfo();
        callInfo.setCaller(false);
        callInfo.setRemoteURI(call.remoteUri.getUri());
        callInfo.setRemoteName(remoteName);
        callInfo.setCallerNumber(callerNumber);
        callInfo.setPeerType(PeerType.PeerType_Peer);
        callInfo.setCallMode(call.callMode);
        callInfo.setCallState(CallState.CALL_STATE_CONNECTING);
        Message message = message(what, callIndex);
        message.getData().putSerializable(CallConst.KEY_CALL_INFO, callInfo);
        send(message);
        return callIndex;
    }

    /**
     * Answers a ringing call.
     *
     * @return false when no call rings under that index
     */
    public synchronized boolean answerCall(int callIndex, CallMode callMode) {
        Call call = calls.get(callIndex);
        if (call == null || call.connected) {
            return false;
        }
        call.callMode = callMode;
        connect(callIndex, call);
        return true;
    }

    /**
     * Ends, rejects or refuses a call with the app's reason ("hangup", "busy", ...).
     */
    public synchronized void dropCall(int callIndex, String reason) {
        Call call = calls.get(callIndex);
        if (call == null) {
            return;
        }
        calls.remove(callIndex);
        reportState(callIndex, call, CallState.CALL_STATE_DISCONNECTED, reason);
    }

    /**
     * The far end hangs up.
     */
    public void remoteHangUp(int callIndex) {
        dropCall(callIndex, REASON_REMOTE_HANGUP);
    }

    public synchronized void setCallMode(int callIndex, CallMode callMode) {
        Call call = calls.get(callIndex);
        if (call != null) {
            call.callMode = callMode;
        }
    }

    /**
     * The connected call, for a call screen that opens while it runs; null when there is none.
     */
    public synchronized CallSession getCallSession() {
        for (int i = 0; i < calls.size(); i++) {
            Call call = calls.valueAt(i);
            if (call.connected) {
                return new CallSession(calls.keyAt(i), call.callMode, layoutInfos(call));
            }
        }
        return null;
    }

    /**
     * Whether a call rings or is up.
     */
    public synchronized boolean isConnected() {
        return calls.size() > 0;
    }

    /**
     * The participants join the call, each as the next participant id after the far end.
     */
    public synchronized void addParticipants(int callIndex, List<String> remoteUris) {
        Call call = calls.get(callIndex);
        if (call == null || !call.connected || remoteUris == null) {
            return;
        }
        for (String remoteUri : remoteUris) {
            call.added.add(new RemoteUri(remoteUri));
        }
        reportParticipants(callIndex, call);
    }

    /**
     * The layout the app asks for (CustomLayoutInfo JSON), kept for the connected call.
     */
    public synchronized void setCustomLayout(String layoutJson) {
        Call call = connectedCall();
        if (call != null) {
            call.customLayout = layoutJson;
        }
    }

    public synchronized void sendFeccCommand(int callIndex, FECCCommand command) {
        Call call = calls.get(callIndex);
        if (call != null && call.connected) {
            call.feccCommands.add(command);
        }
    }

    public synchronized List<FECCCommand> getFeccCommands(int callIndex) {
        Call call = calls.get(callIndex);
        return call == null ? new ArrayList<FECCCommand>() : new ArrayList<>(call.feccCommands);
    }

    /**
     * DTMF digits go into the connected call.
     */
    public synchronized void sendDtmf(String digits) {
        Call call = connectedCall();
        if (call != null) {
            call.dtmf.append(digits);
        }
    }

    public synchronized String getDtmf(int callIndex) {
        Call call = calls.get(callIndex);
        return call == null ? "" : call.dtmf.toString();
    }

    /**
     * Shares (share true) or releases the whiteboard of the call; the new state is reported.
     */
    public synchronized void setWhiteboardShared(int callIndex, boolean share, String reason) {
        Call call = calls.get(callIndex);
        if (call == null || !call.connected) {
            return;
        }
        Message message = message(Msg.Call.CA_WHITE_BOARD_STATE_CHANGED, callIndex);
        message.getData().putBoolean(CallConst.KEY_ENABLED, share);
        message.getData().putString(CallConst.KEY_WHITEBOARD_REASON, reason);
        send(message);
    }

    /**
     * The media statistics of the connected call, null without one: no media flows, so they tell
     * the call, its participants, its layout and how long it has run.
     */
    public synchronized NewStatisticsInfo getStatistics() {
        int index = connectedCallIndex();
        if (index == 0) {
            return null;
        }
        Call call = calls.get(index);
        NewStatisticsInfo statistics = new NewStatisticsInfo();
        statistics.getValues().put("call", call.remoteUri.getUri());
        statistics.getValues().put("participants", String.valueOf(1 + call.added.size()));
        statistics.getValues().put("layout", call.customLayout == null ? "" : call.customLayout);
        statistics.getValues().put("seconds", String.valueOf((System.currentTimeMillis() - call.connectedAt) / 1000));
        return statistics;
    }

    /**
     * The meeting names its chairman (chairmanUri as its roster's device id, null for none).
     */
    public synchronized void setChairman(int callIndex, String chairmanUri) {
        if (calls.get(callIndex) == null) {
            return;
        }
        Message message = message(Msg.Call.CA_CONF_MGMT, callIndex);
        message.getData().putBoolean(CallConst.KEY_CHAIRMANMODE, chairmanUri != null);
        message.getData().putString(CallConst.KEY_CHAIRMANURI, chairmanUri);
        send(message);
    }

    /**
     * A message of the meeting (what, with its JSON) reaches the connected call.
     */
    public synchronized void receiveConferenceMessage(int what, String json) {
        int index = connectedCallIndex();
        if (index == 0) {
            return;
        }
        Message message = message(what, index);
        message.obj = json;
        send(message);
    }

    private int connectedCallIndex() {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.valueAt(i).connected) {
                return calls.keyAt(i);
            }
        }
        return 0;
    }

    private Call connectedCall() {
        return calls.get(connectedCallIndex());
    }

    private void connect(int callIndex, Call call) {
        call.connected = true;
        call.connectedAt = System.currentTimeMillis();
        reportState(callIndex, call, CallState.CALL_STATE_CONNECTED, "");
        reportParticipants(callIndex, call);
    }

    private void reportParticipants(int callIndex, Call call) {
        Message layout = message(Msg.Call.CA_LAYOUT_CHANGED, callIndex);
        layout.getData().putParcelableArrayList(CallConst.KEY_LAYOUTINFOS, layoutInfos(call));
        send(layout);
        Message roster = message(Msg.Call.CA_ONROSTER_CHANGE, callIndex);
        roster.getData().putSerializable(CallConst.KEY_CALL_ONROSTER, roster(call));
        send(roster);
    }

    private void reportState(int callIndex, Call call, CallState state, String reason) {
        Message message = message(Msg.Call.CA_CALL_STATE_CHANGED, callIndex);
        Bundle data = message.getData();
        data.putSerializable(CallConst.KEY_STATE, state);
        data.putString(CallConst.KEY_REASON, reason);
        data.putString(CallConst.KEY_REMOTE_URI, call.remoteUri.getUri());
        send(message);
    }

    private Message message(int what, int callIndex) {
        Message message = Message.obtain();
        message.what = what;
        message.getData().putInt(CallConst.KEY_CALL_INDEX, callIndex);
        return message;
    }

    private void send(Message message) {
        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    private static ArrayList<SDKLayoutInfo> layoutInfos(Call call) {
        ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();
        layoutInfos.add(layoutInfo(call.remoteUri, call.remoteName, FAR_END_PARTICIPANT_ID));
        for (int i = 0; i < call.added.size(); i++) {
            layoutInfos.add(layoutInfo(call.added.get(i), null, FAR_END_PARTICIPANT_ID + 1 + i));
        }
        return layoutInfos;
    }

    private static SDKLayoutInfo layoutInfo(RemoteUri remoteUri, String remoteName, int participantId) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
        info.setRemoteType(remoteUri.getRemoteType());
        info.setRemoteID(remoteUri.getUri());
        info.setRemoteName(remoteName != null ? remoteName : remoteUri.getUriValue());
        info.setParticipantId(participantId);
        return info;
    }

    /**
     * The roster as the engine writes it, in JSON, read into the app's RosterInfo.
     */
    private static RosterInfo roster(Call call) {
        JsonArray elements = new JsonArray();
        elements.add(rosterElement(call.remoteUri, FAR_END_PARTICIPANT_ID));
        for (int i = 0; i < call.added.size(); i++) {
            elements.add(rosterElement(call.added.get(i), FAR_END_PARTICIPANT_ID + 1 + i));
        }
        JsonObject roster = new JsonObject();
        roster.addProperty("activeSpeakerPid", FAR_END_PARTICIPANT_ID);
        roster.add("rosterElements", elements);
        roster.add("contentRosterElements", new JsonArray());
        return new Gson().fromJson(roster, RosterInfo.class);
    }

    private static JsonObject rosterElement(RemoteUri remoteUri, int participantId) {
        JsonObject element = new JsonObject();
        element.addProperty("participantId", participantId);
        element.addProperty("deviceId", remoteUri.getUriValue());
        element.addProperty("deviceType", remoteUri.getRemoteType() == null ? "" : remoteUri.getRemoteType().name());
        element.addProperty("isRequested", participantId == FAR_END_PARTICIPANT_ID);
        return element;
    }
}
