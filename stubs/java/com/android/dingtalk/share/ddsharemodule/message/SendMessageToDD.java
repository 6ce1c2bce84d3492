/*
 * Stand-in for the DingTalk share SDK (no registry serves it): the request that carries a card.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
