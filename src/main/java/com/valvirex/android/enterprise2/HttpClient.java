/*
 * Wraps one blocking network call in an Observable, so callers get the raw OkHttp Response as an
 * emission. The single shared INSTANCE also keeps the host and hash passed to init.
 */
package com.valvirex.android.enterprise2;

import com.jalrovik.net.api.ServiceFactory;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a prepared request over the network layer's shared client (pseudo-headers and security
 * key as for the REST clients) and hands on the raw response, whatever its status.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private String host;

    private String hash;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * The server host the app reports to, and its hash.
     */
    public void init(String host, String hash) {
        this.host = host;
        this.hash = hash;
    }

    public Observable<Response> execute(Request request) {
        // fromCallable waits for a subscriber before running execute() on the subscribing thread,
        // and an IOException from execute reaches the subscriber as onError instead of being
        // thrown.
        return Observable.fromCallable(() -> ServiceFactory.newCall(request).execute());
    }
}
