/*
 * Exposes the ThirdAuthApi calls as Observables of the unwrapped response body. Each method
 * forwards its arguments unchanged to the proxy built in the constructor and maps the result
 * through ResponseUnwrapFunction, so an unsuccessful or empty response reaches subscribers as an
 * HttpException error. No request bodies are built here; callers supply them ready-made.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import com.jalrovik.net.manager.NetManager;

public class ThirdAuthService extends BaseApiService {

    private ThirdAuthApi api;

    public ThirdAuthService(Context context) {
        // Delegates with a null interceptor list, so both constructors create the proxy the same
        // way.
        this(context, null);
    }

    public ThirdAuthService(Context context, List<Interceptor> interceptor) {
        super(context, interceptor);
        // The proxy is built from the base URL as it stands at construction.
        api = ServiceFactory.create(NetManager.getBaseUrl(), ThirdAuthApi.class);
    }

    public Observable<Object> loginWithCustomKey(String key, RequestBody body) {
        // key goes into the query string as already encoded.
        return api.loginWithCustomKey(key, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> anonymousLogin(RequestBody body) {
        return api.anonymousLogin(body).map(new ResponseUnwrapFunction());
    }

    /**
     * url is used as the complete request URL, not as a path under the base URL.
     */
    public Observable<Object> loginWithUrl(String url, RequestBody body) {
        return api.loginWithUrl(url, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getVerificationCode(String phone, String code) {
        return api.getVerificationCode(phone, code).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getThirdAuthUrl() {
        return api.getThirdAuthUrl().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> thirdPlatformLogin(String thirdPlatform, RequestBody body) {
        // thirdPlatform picks the path segment, so one method serves any platform name passed in.
        return api.thirdPlatformLogin(thirdPlatform, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> wxappLogin(RequestBody body) {
        return api.wxappLogin(body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> wxappRegister(RequestBody body) {
        return api.wxappRegister(body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> register(RequestBody body) {
        return api.register(body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> resetPassword(RequestBody body) {
        return api.resetPassword(body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> changePassword(RequestBody body) {
        return api.changePassword(body).map(new ResponseUnwrapFunction());
    }
}
