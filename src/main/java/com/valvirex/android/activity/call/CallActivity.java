/*
 * Declares the four callbacks a concrete call screen must implement and gives them one shared
 * ending, finishCall, which also tells the rest of the app through a broadcast.
 */
package com.valvirex.android.activity.call;

import android.content.Intent;
import android.log.L;

import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallState;
import com.jalrovik.common.widget.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A screen that runs a call: CallPresenter reports the call's states, layouts and statistics to
 * it, and has it closed when the call ends.
 */
public abstract class CallActivity extends BaseMobileActivity {

    private static final String TAG = "CallActivity";

    /**
     * The engine's state of the call callIndex; remoteName and remotePicture may be null.
     */
    public abstract void onCallStateChanged(int callIndex, CallState state, String reason, String remoteUri,
                                            String remoteName, String remotePicture);

    public abstract void setLayoutStatus(LayoutStatus layoutStatus);

    public abstract void updateLayout(boolean contentOnly, boolean forceUpdate, ArrayList<SDKLayoutInfo> layoutInfos);

    public abstract void showCallStatistics(Map<String, String> statistics);

    /**
     * The call ended: tells the user, has the call lists reload their records, and closes the
     * screen. A second end of the same call, as the engine reports the hang-up, does nothing.
     */
    public void finishCall(String toast, String reason) {
        L.i(TAG, "finishCall, reason : " + reason);
        // isFinishing turns true once finish() has run, so this guard stops every later call
        // before its toast or broadcast.
        if (isFinishing()) {
            return;
        }
        ToastUtils.show(this, toast);
        // The broadcast is sent before finish() and carries only the action
        // IntentActions.Receiver.CALL_STATE_CHANGE.
        sendBroadcast(new Intent(IntentActions.Receiver.CALL_STATE_CHANGE));
        finish();
    }
}
