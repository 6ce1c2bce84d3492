/*
 * One shared instance keeps a single listener, which each setResultListener call replaces, and
 * onResult forwards a share outcome to it or drops the outcome when no listener is set.
 */
package com.valvirex.android.thirdparty.weixin;

/**
 * Holds the listener of the last WeChat share; WXEntryActivity hands it WeChat's answer.
 */
public class WXShareManager {

    public interface ResultListener {
        void onResult(boolean success);
    }

    private static final WXShareManager INSTANCE = new WXShareManager();

    private ResultListener resultListener;

    public static WXShareManager getInstance() {
        return INSTANCE;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void onResult(boolean success) {
        if (resultListener != null) {
            resultListener.onResult(success);
        }
    }
}
