/*
 * Stand-in for the call engine behind vulture.module.call (a native media engine that is not
 * rebuilt here). No audio or video flows. It keeps the calls by index (1, 2, ...) and sends every
 * change through the MessageRouter, from the module tag it was made with to
 * ACTIVITY_PROXY_MODULE, as the messages of Msg.Call that the call screen reads:
 * - 3038 CA_CALL_PREPARE_RESULT: obj the MakeCallResult; data "callIndex";
 * - 3003 CA_CALL_STATE_CHANGED: data "callIndex", "state" (CallState), "reason", "remoteUri";
 * - 3024 CA_LAYOUT_CHANGED: data "callIndex", "layoutInfos" (the far end's video cell);
 * - 3062 CA_ONROSTER_CHANGE: data "callIndex", "rosterinfo" (the far end, speaking);
 * - 3002 CA_INCOMMING_CALL, or 3063 CA_INCOMINGCALL_INCALL while another call is up, and 3014
 *   CA_ADDING_CALL for a call added to the running one: data "callIndex", "callInfo".
 * A dial is answered at once; a call ends when the app drops it or the far end hangs up.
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
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterInfo;

import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;

import java.util.ArrayList;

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

    private void connect(int callIndex, Call call) {
        call.connected = true;
        reportState(callIndex, call, CallState.CALL_STATE_CONNECTED, "");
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
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
        info.setRemoteType(call.remoteUri.getRemoteType());
        info.setRemoteID(call.remoteUri.getUri());
        info.setRemoteName(call.remoteName != null ? call.remoteName : call.remoteUri.getUriValue());
        info.setParticipantId(FAR_END_PARTICIPANT_ID);
        ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();
        layoutInfos.add(info);
        return layoutInfos;
    }

    /**
     * The roster as the engine writes it, in JSON, read into the app's RosterInfo.
     */
    private static RosterInfo roster(Call call) {
        JsonObject farEnd = new JsonObject();
        farEnd.addProperty("participantId", FAR_END_PARTICIPANT_ID);
        farEnd.addProperty("deviceId", call.remoteUri.getUriValue());
        farEnd.addProperty("deviceType", call.remoteUri.getRemoteType() == null ? "" : call.remoteUri.getRemoteType().name());
        farEnd.addProperty("isRequested", true);
        JsonArray elements = new JsonArray();
        elements.add(farEnd);
        JsonObject roster = new JsonObject();
        roster.addProperty("activeSpeakerPid", FAR_END_PARTICIPANT_ID);
        roster.add("rosterElements", elements);
        roster.add("contentRosterElements", new JsonArray());
        return new Gson().fromJson(roster, RosterInfo.class);
    }
}
