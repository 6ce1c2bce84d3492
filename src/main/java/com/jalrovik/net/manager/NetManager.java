/*
 * Static, process-wide state of the REST layer: the API base URL, the logged-in user id and the
 * last server configuration that was fetched. The base URL is built from ServerConfig on first use
 * and stays fixed until reset() runs again, and reset() also drops the cached configuration.
 * Web-page links are instead built from ServerConfig on every call, so they follow a server change
 * at once.
 */
package com.jalrovik.net.manager;

import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.ServerConfig;

/**
 * Where the REST server is and who is logged in to it. The base URL is taken from ServerConfig
 * on reset(), so a change of server reaches the clients once reset() and ApiManager.init() run.
 */
public class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    /**
     * Null until the first prepare(). ApiManager compares its own copy against this value to
     * decide when to rebuild its clients.
     */
    private static String baseUrl;

    private static long userId;

    private static ServerConfigResponse serverConfig;

    public static NetManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the server from ServerConfig again and forgets the old server's configuration.
     */
    public static void reset() {
        baseUrl = getScheme() + "://" + getHost() + ":" + getPort() + "/api/rest/";
        // The cached configuration belonged to the previous server.
        serverConfig = null;
    }

    /**
     * Only the first call builds the URL. Later calls keep it even after ServerConfig changes,
     * until reset() runs.
     */
    public static void prepare() {
        if (baseUrl == null) {
            reset();
        }
    }

    public static String getBaseUrl() {
        prepare();
        return baseUrl;
    }

    public static String getScheme() {
        return ServerConfig.getScheme();
    }

    public static String getHost() {
        return ServerConfig.getHost();
    }

    public static int getPort() {
        return Integer.parseInt(ServerConfig.getActivePort());
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static long getCurrentUserId() {
        return userId;
    }

    /**
     * What per-user settings are keyed by: the user id.
     */
    public static long getUserKey() {
        return userId;
    }

    public static String getHashValue() {
        // The MD5 hex of the current host: stable for one host and different for another.
        return HashUtils.hash(getHost());
    }

    /**
     * A path on the web server as a full URL; a full URL is returned as it is.
     */
    public static String buildUrl(String url) {
        return url == null || url.startsWith("http") ? url : INSTANCE.getWebServerUrl() + url;
    }

    /**
     * The server's configuration (GET /getServerConfig) once it has been fetched, else null.
     */
    public static ServerConfigResponse getServerConfig() {
        return serverConfig;
    }

    public static void setServerConfig(ServerConfigResponse config) {
        serverConfig = config;
    }

    public String getWebServerUrl() {
        return getScheme() + "://" + getHost() + ":" + getPort();
    }

    public String getServerHost() {
        return getHost();
    }

    public String getLogUploadUrl() {
        return getBaseUrl() + "debugLogUpload";
    }

    public String getUploadLogUrl() {
        return getLogUploadUrl();
    }

    public String getAppDownloadUrl() {
        return buildUrl("/download");
    }

    public String getNewFeatureUrl() {
        return buildUrl("/page/newFeature");
    }

    public String getLiveServiceUrl(String longitude, String latitude, String appName) {
        // The values are concatenated as they are, without URL encoding.
        return buildUrl("/page/liveService?longitude=" + longitude + "&latitude=" + latitude + "&appName=" + appName);
    }

    public String getServiceLicenseUrl() {
        return buildUrl("/page/serviceLicense");
    }

    public String getNemoWebUrl() {
        return buildUrl("/page/nemo");
    }

    public String getPrivacyPolicyUrl() {
        return buildUrl("/page/privacyPolicy");
    }

    /**
     * The server's hotline number; "" when the server names none (the screens then show their own).
     */
    public String getServicePhone() {
        // Also "" before the configuration has been fetched and after reset().
        return serverConfig == null || serverConfig.getServicePhone() == null ? "" : serverConfig.getServicePhone();
    }

    public String getQywxScanCodeUrl(String base, String shareCode) {
        // The base is used as given, not passed through buildUrl().
        return base + "?shareCode=" + shareCode;
    }

    /**
     * The fields of GET /getServerConfig that the app reads.
     */
    public static class ServerConfigResponse {

        private String pstnOutNumbers;

        private String servicePhone;

        public String getPstnOutNumbers() {
            return pstnOutNumbers;
        }

        public String getServicePhone() {
            return servicePhone;
        }
    }
}
