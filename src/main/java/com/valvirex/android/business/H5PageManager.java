/*
 * Builds addresses for the app's web pages from NetManager's configured server, and opens the
 * cloud meeting page in WebBusinessActivity. It also decides which loaded pages may keep the
 * JavaScript bridge. isOwnPage compares only hosts: the loaded address's host is checked against
 * the user guide, the three addresses of the stored UrlBean and the server's host.
 * keepBridgeToOwnPages runs that check on one address and removes the bridge when it fails.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences2;
import com.jalrovik.net.manager.NetManager;

/**
 * The app's web pages: they are served under /page/ of the configured web server, and their
 * version is the app's own.
 */
public class H5PageManager {

    private static final H5PageManager INSTANCE = new H5PageManager();

    private H5PageManager() {
    }

    public static H5PageManager getInstance() {
        return INSTANCE;
    }

    /**
     * What a page's relative path is appended to.
     */
    public String getH5PageUrlHeader() {
        return NetManager.buildUrl("/page/");
    }

    /**
     * Whether a page is one of the app's own, the only ones its JavaScript bridge serves: one on
     * the configured server, at an address of the server's configuration, or the user guide the
     * settings open.
     */
    public boolean isOwnPage(String url) {
        // An address without a host, such as a bare path or a null, counts as foreign.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        UrlBean config = AppPreferences2.getInstance().getUrlBean();
        // Without a stored configuration, only the user guide's host and the server's host are
        // accepted; a null address from the configuration is skipped below.
        String[] pages = config == null ? new String[]{SettingActivity.USER_GUIDE_URL}
                : new String[]{SettingActivity.USER_GUIDE_URL, config.getAppVoucherUrl(), config.getAppCombinationUrl(), config.getAppResourcePayUrl()};
        for (String page : pages) {
            // Hosts are compared case-insensitively, and scheme, port and path play no part, so
            // any page on an accepted host passes.
            if (page != null && host.equalsIgnoreCase(Uri.parse(page).getHost())) {
                return true;
            }
        }
        return host.equalsIgnoreCase(NetManager.getHost());
    }

    /**
     * A page other than the app's own loads without the bridge, and the bridge stays off after it,
     * as the page stays in the view's history.
     */
    public void keepBridgeToOwnPages(WebView view, String url) {
        if (!isOwnPage(url)) {
            // This name must match the one the bridge was added under, or the removal has no
            // effect.
            view.removeJavascriptInterface("jalrovik");
        }
    }

    public String getCurrentVersion() {
        try {
            return MobileApplication.getContext().getPackageManager()
                    .getPackageInfo(MobileApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package lookup fails.
            return null;
        }
    }

    /**
     * Opens the page of the user's cloud meeting room, as the meeting invitation's settings row
     * asks.
     */
    public void gotoCloudMeeting(Context context, String cloudMeetingRoomId) {
        Intent intent = new Intent(context, WebBusinessActivity.class);
        // The room id goes into the query as given.
        intent.putExtra(WebBusinessActivity.WEB_BUSINESS_URL, getH5PageUrlHeader() + "cloudConf?roomId=" + cloudMeetingRoomId);
        context.startActivity(intent);
    }
}
