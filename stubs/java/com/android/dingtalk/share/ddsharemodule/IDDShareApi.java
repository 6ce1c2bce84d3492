/*
 * Stand-in for the DingTalk share SDK (no registry serves it): the share interface the app calls.
 */
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();

    boolean sendReq(SendMessageToDD.Req req);
}
