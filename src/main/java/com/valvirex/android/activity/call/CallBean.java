/*
 * A plain holder: six private fields read through getters, with no setters and no logic of its
 * own. Nothing here checks the values, so a getter returns null, false or 0 for any field that was
 * never set.
 */
package com.valvirex.android.activity.call;

import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;

/**
 * A call kept running while its screen is in the background, as CallPreferences stores it, so the
 * call screen can take it up again.
 */
public class CallBean {

    private boolean runningBackGround;

    private String action;

    private CallMode callMode;

    private String remoteUri;

    private CallInfo callInfo;

    private int callIndex;

    public boolean isRunningBackGround() {
        return runningBackGround;
    }

    public String getAction() {
        return action;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public int getCallIndex() {
        return callIndex;
    }
}
