/*
 * Makes the login-related REST calls through ApiManager and hands each result to the caller's
 * ThreadedHandler. Every call runs its request on the RxJava IO scheduler and receives the
 * response on the Android main thread. There, JSON bodies are converted into model objects, and a
 * successful login records the user id in NetManager and the security key in ApiManager. The
 * result then goes into the subscriber's message, which is sent to the handler. A body that is not
 * JSON goes into that message unchanged. The plain login also writes enterprise data into two
 * preference stores, keyed by user id.
 */
package com.valvirex.android.enterprise2;

import android.log.L;
import android.utils.ThreadedHandler;

import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.EnterpriseResponse;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.OauthLoginResponse;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.android.rx.HttpSubscriber;
import com.valvirex.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.shared.Msg;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;

import okhttp3.RequestBody;

public class LoginManager {

    /**
     * The constants below are request names given to each HttpSubscriber, next to the message code
     * that the handler receives.
     */
    private static final String TAG = "InitManager";
    private static final String LOGIN = "login";
    private static final String ANONYMOUS_LOGIN = "anonymousLogin";
    private static final String SIGN = "sign";
    private static final String OAUTH_LOGIN = "oauthLogin";
    private static final String WECHAT_LOGIN = "wechatLogin";
    private static final String WECHAT_BIND_PHONE = "wechatBindPhone";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only when getInstance is first called, and the JVM's class
     * initialisation makes that one creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }


    /**
     * The autoLogin flag is not sent to the server; it only comes back to the handler in the
     * message data, so the receiver can tell an automatic login from a manual one.
     */
    public void login(final ThreadedHandler handler, final boolean autoLogin, final LoginParams params) {
        ApiManager.getInstance().login("rflink", HashUtils.toRequestBody(params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, LOGIN, Msg.Business.BS_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);
                        if (isJSON) {
                            // The body is turned back into JSON and read twice, once as
                            // LoginResponse and once as EnterpriseResponse. The user id comes from
                            // the first model and the enterprise id from the second.
                            LoginResponse loginResponse = JsonUtils.fromJson(JsonUtils.toJson(responseBody), LoginResponse.class);
                            //保存企业用户信息
                            EnterpriseResponse enterpriseResponse = JsonUtils.fromJson(JsonUtils.toJson(responseBody), EnterpriseResponse.class);
                            EnterprisePreferences2.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId(), enterpriseResponse.getUserProfile().getEnterpriseId());

                            //把loginResponse存起来
                            EnterprisePreferences2.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId(), loginResponse.getUserInEnterprise());

                            // The same enterprise id is also written to EnterprisePreferences, so
                            // code reading either preference store finds it under the user's id.
                            EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId(),
                                    enterpriseResponse.getUserProfile().getEnterpriseId());
                            L.e(TAG, "login enterpriseId:" + enterpriseResponse.getUserProfile().getEnterpriseId());

                            // The identity is taken from the account the caller sent, not from the
                            // response.
                            loginResponse.setIndentity(params.getAccount());
                            // The user id and security key are stored before the message is sent,
                            // so code that runs on receiving the message already finds them in
                            // place.
                            NetManager.setUserId(loginResponse.getUserProfile().getId());
                            ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                            getMessage().obj = loginResponse;
                        } else {
                            getMessage().obj = responseBody;
                        }
                        // The flag is put into the data bundle in both branches, so a non-JSON
                        // reply also carries it.
                        getMessage().getData().putBoolean("autoLogin", autoLogin);

                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + "," + "msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }

                });
    }

    /**
     * Unlike login, this stores no enterprise data and puts no autoLogin flag in the message.
     */
    public void anonymousLogin(final ThreadedHandler handler, final LoginParams params) {
        ApiManager.getInstance().anonymousLogin(HashUtils.toRequestBody(params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, ANONYMOUS_LOGIN, Msg.Business.BS_ANONYMOUS_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);
                        if (isJSON) {
                            LoginResponse loginResponse = JsonUtils.fromJson(JsonUtils.toJson(responseBody), LoginResponse.class);
                            L.i(TAG, "anonymous login response is " + loginResponse.toString());
                            loginResponse.setIndentity(params.getAccount());
                            NetManager.setUserId(loginResponse.getUserProfile().getId());
                            ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                            getMessage().obj = loginResponse;
                        } else {
                            getMessage().obj = responseBody;
                        }
                        // The guest screen reads arg1 200 as success.
                        getMessage().arg1 = 200;
                        handler.sendMessage(getMessage());
                    }
                });
    }

    /**
     * params.getUrl() selects the endpoint, and the same params are also sent as the request body.
     * The response only becomes a SignResponse, and no session state is changed.
     */
    public void sign(final ThreadedHandler handler, final SignParams params) {
        ApiManager.getInstance().sign(params.getUrl(), HashUtils.toRequestBody(params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, SIGN, Msg.Business.BS_POST_SIGNATURE_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);
                        if (isJSON) {
                            SignResponse signResponse = JsonUtils.fromJson(JsonUtils.toJson(responseBody), SignResponse.class);
                            getMessage().obj = signResponse;
                        } else {
                            getMessage().obj = responseBody;
                        }
                        handler.sendMessage(getMessage());
                    }

                });
    }

    /**
     * The platform name from the params is passed to the API as its first argument. The JSON reply
     * is an OauthLoginResponse wrapper whose data part holds the LoginResponse.
     */
    public void oauthLogin(final ThreadedHandler handler, final OauthLoginParams params) {
        //第三方登录  传参
        RequestBody body = HashUtils.toRequestBody(params);
        String thirdName = params.getThirdPlatform();
        ApiManager.getInstance().oauthLogin(thirdName, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, OAUTH_LOGIN, Msg.Business.BS_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);
                        if (isJSON) {
                            // The anonymous TypeToken subclass keeps the generic type
                            // OauthLoginResponse<LoginResponse> at runtime, so Gson can build the
                            // data field as a LoginResponse instead of a generic map.
                            OauthLoginResponse response = (OauthLoginResponse) JsonUtils.fromJson(JsonUtils.toJson(responseBody), new TypeToken<OauthLoginResponse<LoginResponse>>() {
                            }.getType());
                            LoginResponse loginResponse = (LoginResponse) response.getData();

                            loginResponse.setIndentity(loginResponse.getIndentity());
                            NetManager.setUserId(loginResponse.getUserProfile().getId());
                            ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                            getMessage().obj = loginResponse;
                        } else {
                            getMessage().obj = responseBody;
                        }

                        // Third-party logins always report autoLogin as false to the handler.
                        getMessage().getData().putBoolean("autoLogin", false);

                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + "," + "msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }

                });
    }

    /**
     * The reply's status decides what the handler gets, so the data part is first parsed without a
     * concrete type.
     */
    public void wechatLogin(final ThreadedHandler handler, final WechatLoginParams params) {
        L.i(TAG, "wechatLogin");
        RequestBody body = HashUtils.toRequestBody(params);
        ApiManager.getInstance().wechatLogin(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, WECHAT_LOGIN, Msg.Business.BS_WECHAT_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);

                        L.i("alex " + responseBody.toString());
                        if (isJSON) {
                            // With Object as the type argument, Gson leaves data as generic maps
                            // and lists. That is why the branches below serialise it again and
                            // parse it into the type chosen by the status. For example, status
                            // 10500 yields a WechatUserInfoResponse, 10200 a LoginResponse with
                            // its user id and key stored, and 10300 the raw body.
                            OauthLoginResponse response = (OauthLoginResponse) JsonUtils.fromJson(JsonUtils.toJson(responseBody), new TypeToken<OauthLoginResponse<Object>>() {
                            }.getType());
                            L.i("alex-" + response.getInfo());
                            Object object = response.getData();
                            // For any other status the answer goes on as it came.
                            if (response.getStatus() == 10500) {
                                //返回微信用户信息
                                getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object), WechatUserInfoResponse.class);
                            } else if (response.getStatus() == 10200) {
                                //返回登录结果
                                LoginResponse loginResponse = JsonUtils.fromJson(JsonUtils.toJson(object), LoginResponse.class);
                                loginResponse.setIndentity(loginResponse.getIndentity());
                                NetManager.setUserId(loginResponse.getUserProfile().getId());
                                ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                                getMessage().obj = loginResponse;
                            } else {
                                getMessage().obj = responseBody;
                            }
                        } else {
                            getMessage().obj = responseBody;
                        }

                        getMessage().getData().putBoolean("autoLogin", false);

                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + "," + "msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }

                });
    }

    /**
     * This reports with the same message code as wechatLogin, so the handler cannot tell the two
     * apart by what. The data is read as a LoginResponse without a status check.
     */
    public void wechatBindPhone(final ThreadedHandler handler, final WechatBindPhoneParams params) {
        L.i(TAG, "wechatBindPhone");
        RequestBody body = HashUtils.toRequestBody(params);
        ApiManager.getInstance().wechatBindPhone(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>(handler, WECHAT_BIND_PHONE, Msg.Business.BS_WECHAT_LOGIN_RESPONSE) {
                    @Override
                    public void onNext(Object responseBody, boolean isJSON) {
                        super.onNext(responseBody, isJSON);
                        if (isJSON) {
                            OauthLoginResponse response = (OauthLoginResponse) JsonUtils.fromJson(JsonUtils.toJson(responseBody), new TypeToken<OauthLoginResponse<LoginResponse>>() {
                            }.getType());
                            LoginResponse loginResponse = (LoginResponse) response.getData();
                            loginResponse.setIndentity(loginResponse.getIndentity());
                            NetManager.setUserId(loginResponse.getUserProfile().getId());
                            ApiManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                            getMessage().obj = loginResponse;
                        } else {
                            getMessage().obj = responseBody;
                        }

                        getMessage().getData().putBoolean("autoLogin", false);

                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + "," + "msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }

                });
    }

}
