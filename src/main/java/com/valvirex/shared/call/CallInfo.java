/*
 * Holds one call's details as a mutable, serializable bean, mostly through plain getters and
 * setters for peer, mode, state, content and disconnect data. Two paths do more than that.
 * setAppend parses its JSON text into the nested CallerNumberJson and copies any caller number it
 * finds into callerNumber before storing the text. The groupvc accessors treat null as an empty
 * string. Until a field is set, caller is false, callRate is 0 and the object fields are null.
 */
package com.valvirex.shared.call;

import android.utils.LocaleUtil;

import com.valvirex.util.JsonUtils;

import java.io.Serializable;

/**
*
* @ClassName: CallInfo
* @Description: 用于通讯的信息
*/
public class CallInfo implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize after compatible edits to
     * the fields. Changing the number makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = -3102179770388270472L;

    private boolean caller;
    private String callerNumber;
    private String remoteName;
    private String remoteURI;
    private int callRate;
    private PeerType peerType;
    private CallMode callMode;
    private CallState callState;
    private ContentState contentState;
    private String disconnectReason;
    private String append;
    private String groupvc;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public void setPeerType(PeerType peerType) {
        this.peerType = peerType;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public ContentState getContentState() {
        return contentState;
    }

    public void setContentState(ContentState contentState) {
        this.contentState = contentState;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }

    public void setDisconnectReason(String disconnectReason) {
        this.disconnectReason = disconnectReason;
    }

    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getAppend() {
        return append;
    }

    public String getGroupvc() {
        // Returns "" for null, so callers need no null check. isGroupVc likewise treats null and
        // "" alike as not a group call.
        return groupvc== null?"":groupvc;
    }

    public void setGroupvc(String groupvc) {
        this.groupvc= groupvc;
    }

    public boolean isGroupVc(){
        return groupvc!= null && !groupvc.isEmpty();
    }

    public void setAppend(String append) {
        // A null or empty append skips parsing and leaves callerNumber untouched. For example, ""
        // is stored as it is and an earlier caller number remains. A parse that yields null, or an
        // object without caller_number, also keeps the previous caller number.
        if(append != null && !append.isEmpty() ){
            // 附加数据中带有主叫号码时取出
            CallerNumberJson callerNumberJson = JsonUtils.fromJson(append,CallerNumberJson.class);
            if(callerNumberJson != null && callerNumberJson.getCaller_number() != null){
                setCallerNumber(LocaleUtil.valueOrDefault(callerNumberJson.getCaller_number(), ""));
            }
        }
        // The text is stored after the caller number has been taken out, whatever the parse
        // produced, including null.
        this.append = append;
    }

    /**
     * Declared static so the JSON parser can create instances without an enclosing CallInfo. Its
     * single field, caller_number, is the only part of the append text that CallInfo reads.
     */
    public static class CallerNumberJson{
        private String caller_number;

        public String getCaller_number() {
            return caller_number;
        }

        public void setCaller_number(String caller_number) {
            this.caller_number = caller_number;
        }
    }
}
