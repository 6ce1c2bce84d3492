/*
 * Wraps account endpoints behind RxJava Observables. Each public method calls one method on the
 * api proxy created in the constructor and maps the Retrofit result through
 * ResponseUnwrapFunction, so callers get either the response body or an HttpException error in the
 * stream. register and resetPassword make the same call and differ only in the action value they
 * put in the parameter map.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import com.jalrovik.net.manager.NetManager;

public class AccountService extends BaseApiService {

    private MiscService api;

    public AccountService(Context context, List<Interceptor> interceptor) {
        super(context, interceptor);
        // NetManager.getBaseUrl() is read once, when the service is built.
        api = ServiceFactory.create(NetManager.getBaseUrl(), MiscService.class);
    }

    public Observable<Object> checkVerificationCode(String phone, String code) {
        return api.getVerificationCode(phone, code).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> register(String phone, boolean needCustomizeKey, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "register");
        params.put("channel", phone);
        // With needCustomizeKey false, the customizedkey entry is left out and key is ignored, so
        // the map holds just action=register and channel.
        if (needCustomizeKey) {
            params.put("customizedkey", key);
        }
        return api.getVerificationCodeByMap(params).map( new ResponseUnwrapFunction());
    }

    public Observable<Object> resetPassword(String phone, boolean needCustomizeKey, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "resetpwd");
        params.put("channel", phone);
        // This is the same as register except that action is resetpwd.
        if (needCustomizeKey) {
            params.put("customizedkey", key);
        }
        return api.getVerificationCodeByMap(params).map( new ResponseUnwrapFunction());
    }

    public Observable<Object> getShareConferenceInfo(String conferenceNumber) {
        return api.getShareConferenceInfo(conferenceNumber).map( new ResponseUnwrapFunction());
    }

    public Observable<Object> getDeviceTmpKey(String deviceId) {
        return api.getDeviceTmpKey(deviceId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postEventReport(RequestBody body) {
        return api.postEventReport(body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> putNetworkTopology(RequestBody body) {
        return api.putNetworkTopology(body).map(new ResponseUnwrapFunction());
    }

}
