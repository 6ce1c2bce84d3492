/*
 * Hands out one set of REST clients, all built together by init() from the current base URL and
 * one application context, and wraps the login, account and enterprise calls around them. Every
 * getter goes through ready(), which compares the URL the clients were built with against
 * NetManager's current one and rebuilds the whole set on a mismatch. Without an earlier init() the
 * first getter builds the clients with a null context, because ready() reuses the stored one. The
 * login key is one static value for the whole process.
 */
package com.jalrovik.net.manager;

import android.content.Context;

import com.jalrovik.net.api.AccountService;
import com.jalrovik.net.api.CloudMeetingService;
import com.jalrovik.net.api.ContactClient;
import com.jalrovik.net.api.NemoClient;
import com.jalrovik.net.api.ThirdAuthService;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * The app's way to the REST clients. init() builds every client on NetManager's base URL; when
 * the server has changed since (NetManager.reset()), the next call builds them again. The
 * security key of the login goes on every request to the server (see ServiceFactory).
 */
public class ApiManager {

    /**
     * Created when the class loads, so getInstance() never returns null and every caller shares
     * the same clients.
     */
    private static final ApiManager INSTANCE = new ApiManager();

    /**
     * Static and volatile: one key per process, and a write on one thread is seen by reads on
     * others without a lock. setSecurityKey is an instance method but writes this shared field.
     */
    private static volatile String securityKey;

    private Context context;

    /**
     * The base URL the current clients were built with; ready() compares it with NetManager's so
     * that it knows when to rebuild.
     */
    private String baseUrl;

    private ThirdAuthService thirdAuthService;

    private AccountService accountService;

    private NemoClient nemoClient;

    private ContactClient contactClient;

    private CloudMeetingService cloudMeetingService;

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * The login screen offers its server field.
     */
    public static boolean isServerEditable() {
        return true;
    }

    public static String getSecurityKey() {
        return securityKey;
    }

    public static String getSecretKey() {
        return securityKey;
    }

    public void setSecurityKey(String key) {
        securityKey = key;
    }

    /**
     * Always rebuilds all five clients, even when nothing has changed. init() and ready() share
     * this instance's lock, so a rebuild runs on one thread at a time; ready() may call init()
     * while it holds the lock, which Java's reentrant monitors allow.
     */
    public synchronized void init(Context context) {
        // A null context stays null. Any other context is narrowed to its application context, so
        // an activity passed here is not kept alive by the singleton.
        this.context = context == null ? null : context.getApplicationContext();
        // Recorded before the clients are built, so the next ready() finds a match. After a server
        // change, NetManager.reset() produces a new URL, ready() sees the difference and calls
        // init() again.
        baseUrl = NetManager.getBaseUrl();
        thirdAuthService = new ThirdAuthService(this.context);
        accountService = new AccountService(this.context, null);
        nemoClient = new NemoClient(this.context, null);
        contactClient = new ContactClient(this.context, null);
        cloudMeetingService = new CloudMeetingService(this.context);
    }

    private synchronized ApiManager ready() {
        // getBaseUrl() builds the URL from ServerConfig on first use, so it is never null. A
        // stored baseUrl that is still null (init() never ran) therefore counts as a mismatch.
        if (!NetManager.getBaseUrl().equals(baseUrl)) {
            init(context);
        }
        return this;
    }

    /**
     * Private, so the auth client is reached only through the wrappers below.
     */
    private ThirdAuthService getThirdAuthService() {
        return ready().thirdAuthService;
    }

    public AccountService getAccountService() {
        return ready().accountService;
    }

    public NemoClient getNemoClient() {
        return ready().nemoClient;
    }

    public ContactClient getContactClient() {
        return ready().contactClient;
    }

    public CloudMeetingService getCloudMeetingService() {
        return ready().cloudMeetingService;
    }

    /**
     * Each auth wrapper passes its arguments unchanged to one ThirdAuthService call, sometimes
     * under another name; for example, sign() goes to loginWithUrl.
     */
    public Observable<Object> login(String customizedKey, RequestBody body) {
        return getThirdAuthService().loginWithCustomKey(customizedKey, body);
    }

    public Observable<Object> anonymousLogin(RequestBody body) {
        return getThirdAuthService().anonymousLogin(body);
    }

    public Observable<Object> sign(String url, RequestBody body) {
        return getThirdAuthService().loginWithUrl(url, body);
    }

    public Observable<Object> oauthLogin(String thirdPlatform, RequestBody body) {
        return getThirdAuthService().thirdPlatformLogin(thirdPlatform, body);
    }

    public Observable<Object> wechatLogin(RequestBody body) {
        return getThirdAuthService().wxappLogin(body);
    }

    public Observable<Object> wechatBindPhone(RequestBody body) {
        return getThirdAuthService().wxappRegister(body);
    }

    public Observable<Object> register(RequestBody body) {
        return getThirdAuthService().register(body);
    }

    public Observable<Object> resetPassword(RequestBody body) {
        return getThirdAuthService().resetPassword(body);
    }

    public Observable<Object> changePassword(RequestBody body) {
        return getThirdAuthService().changePassword(body);
    }

    /**
     * The logged-in user's messages since the timestamp.
     */
    public Observable<Object> getNewsMessage(long timestamp, String requestId) {
        // The user id is read from NetManager at call time, so it must have been set after login.
        // The timestamp is sent as decimal text: 12345 becomes "12345".
        return getNemoClient().getUserMessages(NetManager.getUserId(), String.valueOf(timestamp));
    }

    /**
     * The enterprise wrappers go to ContactClient, except getEnterpriseCharge, which uses
     * CloudMeetingService.
     */
    public Observable<Object> createEnterprise(RequestBody body) {
        return getContactClient().postExternalEnterprise(body);
    }

    public Observable<Object> enterpriseFuzzyMatching(String keyword) {
        return getContactClient().getCompanyList(keyword);
    }

    public Observable<Object> applyJoinEnterprise(String enterpriseId) {
        return getContactClient().requestJoinEnterprise(enterpriseId);
    }

    public Observable<Object> agreeJoinEnterprise(String enterpriseId, RequestBody body) {
        return getContactClient().joinEnterpriseByUser(enterpriseId, body);
    }

    public Observable<Object> adminIsCheck(RequestBody body) {
        return getContactClient().postApplyToJoin(body);
    }

    public Observable<Object> enterpriseMerge() {
        return getContactClient().getMergePrivilege();
    }

    public Observable<Object> getDealer(long userId) {
        return getContactClient().checkDistributorUser(userId);
    }

    public Observable<Object> getEnterpriseCharge() {
        return getCloudMeetingService().getEnterpriseCharge();
    }

    public Observable<Object> getEnterpriseConfig(String enterpriseId) {
        return getContactClient().getEnterpriseResource(enterpriseId);
    }

    public Observable<Object> ticketsEnter(long userId) {
        return getContactClient().checkVoucherUser(userId);
    }
}
