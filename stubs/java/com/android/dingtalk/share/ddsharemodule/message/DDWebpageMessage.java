/*
 * Stand-in for the DingTalk share SDK (no registry serves it): a link to share.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class DDWebpageMessage {
    public String mUrl;
}
