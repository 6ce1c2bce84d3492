/*
 * All services share one lazily built OkHttpClient whose first interceptor is intercept, followed
 * by those BaseApiService hands in through addInterceptors. Adding a new interceptor drops the
 * cached client, so only services and calls made afterwards get the rebuilt one, while earlier
 * services keep the client they were built with. createCustomService derives a separate client
 * that also appends account query parameters.
 */
package com.jalrovik.net.api;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services over one shared OkHttpClient. Its interceptor turns the
 * "RestVersion" pseudo-header into the path prefix of the REST server (V3_EN gives
 * /api/rest/v3/en, EXTERNAL_V1 /api/rest/external/v1/en, none /api/rest/v2/en, EMPTY leaves the
 * URL as built), drops the "HostName" pseudo-header (every host is the configured server) and adds
 * the security key of the logged-in user to each request for that server.
 */
public final class ServiceFactory {

    private static final String REST_ROOT = "/api/rest/";

    private static final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Null until first use and again after any new interceptor is added; only getClient rebuilds
     * it.
     */
    private static OkHttpClient client;

    private ServiceFactory() {
    }

    /**
     * A new Retrofit is built per call; only the OkHttpClient is shared.
     */
    public static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public static <T> T createService(String baseUrl, Class<T> service) {
        return create(baseUrl, service);
    }

    /**
     * A service of its own, built anew for each call with the caller's account, token and API
     * version as query parameters.
     */
    public static <T> T createCustomService(String baseUrl, long acc, long token, long apiVer, Class<T> service) {
        // newBuilder copies the shared interceptors, so the REST rewrite still runs before this
        // one. For example acc=5, token=7, apiVer=2 add acc=5&token=7&apiVer=2 to every query,
        // appended even if those names are already present.
        OkHttpClient custom = getClient().newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder()
                        .addQueryParameter("acc", String.valueOf(acc))
                        .addQueryParameter("token", String.valueOf(token))
                        .addQueryParameter("apiVer", String.valueOf(apiVer)).build()).build())).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(custom)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public static Call newCall(Request request) {
        return getClient().newCall(request);
    }

    /**
     * Interceptors a client hands in run after the REST interceptor, on every later request.
     */
    public static synchronized void addInterceptors(List<Interceptor> added) {
        for (Interceptor interceptor : added) {
            // contains compares with equals, so the same instance handed in by two services is
            // added once, while a newly made interceptor object is added again.
            if (!interceptors.contains(interceptor)) {
                interceptors.add(interceptor);
                // Cleared only when something new was added, so repeat calls keep the cached
                // client.
                client = null;
            }
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(ServiceFactory::intercept);
            builder.interceptors().addAll(interceptors);
            client = builder.build();
        }
        return client;
    }

    private static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String version = request.header("RestVersion");
        HttpUrl url = request.url();
        HttpUrl server = HttpUrl.parse(NetManager.getBaseUrl());
        // Requests for another host or port keep their URL but lose both pseudo-headers; a base
        // URL that does not parse sends every request this way.
        if (server == null || !url.host().equals(server.host()) || url.port() != server.port()) {
            return chain.proceed(request.newBuilder().removeHeader("RestVersion").removeHeader("HostName").build());
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (!"EMPTY".equals(version)) {
            String path = url.encodedPath();
            // A prefixed path keeps its slash after the cut: /api/rest/users becomes /users, and
            // with V3_EN the result is /api/rest/v3/en/users, not a doubled root.
            if (path.startsWith(REST_ROOT)) {
                path = path.substring(REST_ROOT.length() - 1);
            }
            builder.encodedPath(REST_ROOT + versionPath(version) + path);
        }
        String key = ApiManager.getSecurityKey();
        // A securityKey already in the URL is kept; a null key from ApiManager adds nothing.
        if (key != null && url.queryParameter("securityKey") == null) {
            builder.addQueryParameter("securityKey", key);
        }
        return chain.proceed(request.newBuilder().url(builder.build())
                .removeHeader("RestVersion").removeHeader("HostName").build());
    }

    /**
     * "V3_EN" gives "v3/en", "EXTERNAL_V1" gives "external/v1/en", none gives "v2/en".
     */
    private static String versionPath(String version) {
        if (version == null) {
            return "v2/en";
        }
        String path = version.toLowerCase(Locale.US).replace("#", "").replace('_', '/');
        // For example EXTERNAL_V1 lower-cases to external_v1, turns into external/v1 and gains
        // /en; V3_EN turns into v3/en, which already ends with /en.
        return path.endsWith("/en") ? path : path + "/en";
    }
}
