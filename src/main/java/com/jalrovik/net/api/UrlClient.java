/*
 * Generic HTTP helpers for caller-chosen URLs or prebuilt OkHttp requests. The Retrofit methods go
 * through UrlService against NetManager's base URL and, except getRawEmpty, unwrap results with
 * ResponseUnwrapFunction. The execute methods wrap an OkHttp Call in an Observable that runs it on
 * the io scheduler.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UrlClient extends BaseApiService {

    private UrlService service;

    /**
     * Unlike ContactClient and NemoClient, this constructor takes no interceptor list.
     */
    public UrlClient(Context context) {
        super(context);
        service = ServiceFactory.createService(NetManager.getBaseUrl(), UrlService.class);
    }

    /**
     * ServiceFactory.newCall runs at once on the calling thread, while execute runs only on
     * subscription, on an io thread. An OkHttp Call executes once, so a second subscription fails
     * with IllegalStateException, and the subscriber must close the emitted Response.
     */
    public Observable<Response> executeCall(Request request) {
        return Observable.just(ServiceFactory.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public Observable<Object> getRaw(String fullUrl) {
        return service.getRaw(fullUrl).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postRaw(String fullpath, RequestBody body) {
        return service.postRaw(fullpath, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> putRaw(String fullpath, RequestBody body) {
        return service.putRaw(fullpath, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteRaw(String fullpath, RequestBody body) {
        return service.deleteRaw(fullpath, body).map(new ResponseUnwrapFunction());
    }

    /**
     * Returns UrlService's stream unchanged, with no unwrapping step.
     */
    public Observable<ResponseBody> getRawEmpty(String fullUrl) {
        return service.getRawEmpty(fullUrl);
    }

    public Observable<ResponseBody> getRawStream(String fullpath) {
        return service.getRawStream(fullpath)
                .map(new ResponseUnwrapFunction());
    }

    public Observable<ResponseBody> downloadRaw(String fullUrl) {
        return service.downloadRaw(fullUrl)
                .map(new ResponseUnwrapFunction());
    }

    /**
     * Builds a new UrlService from acc, token and apiVer on every call instead of reusing the
     * field.
     */
    public Observable<Object> getRawFromService(String fullUrl, long acc, long token, long apiVer) {
        return ServiceFactory.createCustomService(NetManager.getBaseUrl(), acc, token, apiVer, UrlService.class)
                .getRaw(fullUrl)
                .map(new ResponseUnwrapFunction());
    }

    /**
     * @param request 请求体
     */
    public Observable<Response> executeCallAsync(Request request) {
        return Observable.just(ServiceFactory.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * @param request 操作请求体
     * @throws IOException io exception
     */
    public Observable<Response> executeCallChecked(Request request) throws IOException {
        // This method never throws the declared IOException itself: execute runs lazily inside
        // map, so its IOException reaches subscribers through onError.
        return Observable.just(ServiceFactory.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);

    }

    /**
     * @param request 操作请求体
     * @throws IOException io exception
     */
    public Observable<Response> executeCallStrict(Request request) throws IOException {
        return Observable.just(ServiceFactory.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);

    }

}
