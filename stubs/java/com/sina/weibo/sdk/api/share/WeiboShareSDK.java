/*
 * Stand-in for the Sina Weibo share SDK (no registry serves it). It stands for the SDK and the
 * Weibo app together: the app counts as installed, and each request it is asked to send is
 * recorded, in order, for a run to read through getSentRequests().
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

    private static final List<SendMultiMessageToWeiboRequest> SENT_REQUESTS = new ArrayList<>();

    /**
     * The context and appKey are ignored here, where the Weibo SDK uses them to register the app
     * behind the returned API.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                synchronized (SENT_REQUESTS) {
                    SENT_REQUESTS.add(request);
                }
                return true;
            }
        };
    }

    public static List<SendMultiMessageToWeiboRequest> getSentRequests() {
        synchronized (SENT_REQUESTS) {
            return new ArrayList<>(SENT_REQUESTS);
        }
    }
}
