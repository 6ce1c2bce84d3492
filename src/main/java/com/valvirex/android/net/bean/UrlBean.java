/*
 * Three page addresses held as plain strings; each getter returns null for an address the object
 * was never given.
 */
package com.valvirex.android.net.bean;

/**
 * The web pages the server names for the app.
 */
public class UrlBean {

    private String appVoucherUrl;

    private String appCombinationUrl;

    private String appResourcePayUrl;

    public String getAppVoucherUrl() {
        return appVoucherUrl;
    }

    public String getAppCombinationUrl() {
        return appCombinationUrl;
    }

    public String getAppResourcePayUrl() {
        return appResourcePayUrl;
    }
}
