/*
 * Stand-in for the DingTalk share SDK (no registry serves it). It stands for the SDK and the
 * DingTalk app together: the app counts as installed, and each request it is asked to send is
 * recorded, in order, for a run to read through getSentRequests().
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

import java.util.ArrayList;
import java.util.List;

public class DDShareApiFactory {

    private static final List<SendMessageToDD.Req> SENT_REQUESTS = new ArrayList<>();

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        // Here DingTalk always counts as installed and supported, and sendReq only records the
        // request; the real SDK checks the device and opens DingTalk.
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                return true;
            }

            @Override
            public boolean isDDSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                synchronized (SENT_REQUESTS) {
                    SENT_REQUESTS.add(req);
                }
                return true;
            }
        };
    }

    public static List<SendMessageToDD.Req> getSentRequests() {
        synchronized (SENT_REQUESTS) {
            return new ArrayList<>(SENT_REQUESTS);
        }
    }
}
