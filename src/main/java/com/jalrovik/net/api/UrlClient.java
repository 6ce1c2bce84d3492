package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.z;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;

public class UrlClient extends BaseApiService {

    private UrlService service;

    /**
     * Unlike the other clients, no interceptor list is passed to BaseApiService.
     */
    public UrlClient(Context context) {
        super(context);
        service = ServiceFactory.createService(NetManager.getBaseUrl(), UrlService.class);
    }

    /**
     * The four executeCall methods have identical bodies. executeCallChecked and executeCallStrict
     * differ only in declaring IOException, which their callers must then handle.
     */
    public z<ad> executeCall(ab call) {
        return z.a(ServiceFactory.newCall(call))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

    public z<Object> getRaw(String fullUrl) {
        return service.getRaw(fullUrl).u(new ResponseUnwrapFunction());
    }

    public z<Object> postRaw(String fullpath, ac body) {
        return service.postRaw(fullpath, body).u(new ResponseUnwrapFunction());
    }

    public z<Object> putRaw(String fullpath, ac body) {
        return service.putRaw(fullpath, body).u(new ResponseUnwrapFunction());
    }

    public z<Object> deleteRaw(String fullpath, ac body) {
        return service.deleteRaw(fullpath, body).u(new ResponseUnwrapFunction());
    }

    public z<ae> getRawEmpty(String fullUrl) {
        // Returned as is, without ResponseUnwrapFunction, unlike getRaw.
        return service.getRawEmpty(fullUrl);
    }

    public z<ad> getRawStream(String fullpath) {
        return service.getRawStream(fullpath)
                .u(new ResponseUnwrapFunction());
    }

    public z<ae> downloadRaw(String fullUrl) {
        return service.downloadRaw(fullUrl)
                .u(new ResponseUnwrapFunction());
    }

    public z<Object> getRawFromService(String fullUrl, long acc, long token, long apiVer) {
        // A new service is built from acc, token and apiVer on every call. Nothing is reused
        // between calls here.
        return ServiceFactory.createCustomService(NetManager.getBaseUrl(), acc, token, apiVer, UrlService.class)
                .getRaw(fullUrl)
                .u(new ResponseUnwrapFunction());
    }

    /**
     * @param call 请求体
     */
    public z<ad> executeCallAsync(ab call) {
        return z.a(ServiceFactory.newCall(call))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

    /**
     * @param call 操作请求体
     * @throws IOException io exception
     */
    public z<ad> executeCallChecked(ab call) throws IOException {
        return z.a(ServiceFactory.newCall(call))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);

    }

    /**
     * @param call 操作请求体
     * @throws IOException io exception
     */
    public z<ad> executeCallStrict(ab call) throws IOException {
        return z.a(ServiceFactory.newCall(call))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);

    }

}
