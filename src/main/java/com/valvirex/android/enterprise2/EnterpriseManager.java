/*
 * Runs the app's enterprise REST calls and reports each outcome as an Android Message. Every
 * public request method gets an Observable from ApiManager, runs it on the io scheduler and
 * handles the callbacks on the main thread. Most results go through the router from the caller's
 * moduleTag to ACTIVITY_PROXY_MODULE; failures carry a Bundle with "isJSON" and "data" keys, or in
 * three methods the raw Throwable. A successful createEnterprise instead writes the new id to both
 * preference stores and posts to the given handler, then has notifyCreateSuccess save and post a
 * news item. The one shared state is the singleton's matchCount, which fuzzyMatchEnterprise turns
 * into a per-user limit flag in EnterprisePreferences2.
 */
package com.valvirex.android.enterprise2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.R;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rx.HttpSubscriber;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.rest.model.contact.EnterpriseResponse;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.MediaTypes;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.HttpException;

import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;

/**
 * 企业相关
 */

public class EnterpriseManager {

    private static final String TAG = "EnterpriseManager";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private EnterpriseManager() {

    }

    private ThreadedHandler handler;
    /**
     * Raised by every completed fuzzy-match response, and set back to 0 only inside that method's
     * limit check once 12 hours have passed since the stored start time.
     */
    public int matchCount;

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first loaded, which happens on the
     * first getInstance call. Class initialization makes that creation happen once, even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        private static final EnterpriseManager INSTANCE = new EnterpriseManager();
    }

    /**
     * Every call returns the same instance, so matchCount is shared by all callers.
     */
    public static EnterpriseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates an enterprise from params. Success is posted to the handler argument, while failure
     * goes through the router, so a caller has to listen on both. The success path calls
     * databaseAccessor.getLoginResponse().getUserProfile() three times for the user id, so a
     * logged-in profile must be available when the response arrives.
     */
    public void createEnterprise(ThreadedHandler handler, MessageRouter router, ModuleTag moduleTag,
            EnterpriseParams params, Context context, DatabaseAccessor databaseAccessor) {
        ApiManager.getInstance().createEnterprise(HashUtils.toRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("createEnterprise") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        // Each override calls super first, so HttpSubscriber's own handling runs
                        // before the message for this request is built.
                        super.onNext(o, isJSON);
                        // When isJSON is false, nothing is stored and no message is sent.
                        if (isJSON) {
                            // Converts the generic parsed object back to JSON text and reads it
                            // again as EnterpriseResponse. This is how the untyped Object from the
                            // subscriber becomes a typed bean.
                            EnterpriseResponse enterpriseResponse = JsonUtils.fromJson(JsonUtils.toJson
                                    (o), EnterpriseResponse.class);
                            // Both values are keyed by the logged-in user's profile id, so each
                            // user on the device keeps a separate enterprise id and has-enterprise
                            // flag.
                            EnterprisePreferences2.getInstance().setEnterpriseId(databaseAccessor.getLoginResponse()
                                    .getUserProfile().getId(), enterpriseResponse.getId());
                            EnterprisePreferences2.getInstance().setHasEnterprise(databaseAccessor.getLoginResponse()
                                    .getUserProfile().getId(), true);
                            // Also writes the same id into EnterprisePreferences under the same
                            // key, so both preference stores hold it.
                            EnterprisePreferences.getInstance().setEnterpriseId(databaseAccessor.getLoginResponse().getUserProfile().getId(), enterpriseResponse.getId());
                            // The preferences are written before this message is sent, so a
                            // receiver that reads them after handling BS_CREATE_ENTERPRISE sees
                            // the new id.
                            Message message = Message.obtain();
                            message.what = Msg.Business.BS_CREATE_ENTERPRISE;
                            message.obj = enterpriseResponse;
                            handler.sendMessage(message);

                            // Called after the create message is sent on the same handler, so that
                            // message is queued ahead of the news message that notifyCreateSuccess
                            // posts.
                            notifyCreateSuccess(handler,context,databaseAccessor,enterpriseResponse.getTimestamp());
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_CREATE_ENTERPRISE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_CREATE_ENTERPRISE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Builds a news entry for a new enterprise from two string resources and the server's
     * timestamp, stores it through NewsManager, then posts it to the handler with what set to
     * 10106.
     */
    private void notifyCreateSuccess(ThreadedHandler handler, Context context, DatabaseAccessor
            databaseAccessor, String timestamp) {
        MessageData messageData = new MessageData();
        messageData.setMsgTitle(context.getString(R.string.enterprise_create_success));
        messageData.setMsgDesc(context.getString(R.string.enterpise_create_success_news_tip));
        // The timestamp arrives as a String and is parsed as a decimal long. A null or non-numeric
        // value throws NumberFormatException here, after the create message has already been sent.
        messageData.setTimestamp(Long.parseLong(timestamp));
        messageData.setUserId(databaseAccessor.getLoginResponse().getUserProfile().getId());
        messageData.setMsgType(0);
        // Saved before it is posted, so a handler that reloads stored news sees the new entry.
        NewsManager.getInstance().saveMessage(messageData, databaseAccessor);
        Message message = Message.obtain();
        message.what = 10106;
        message.obj = messageData;
        handler.sendMessage(message);
    }

    /**
     * Looks up companies by enterpriseName and sends the matches through the router. It also
     * updates the per-user match-limit flag on every completed response. Only the flag is written
     * here; any caller that wants to respect the limit has to read it from EnterprisePreferences2.
     */
    public void fuzzyMatchEnterprise(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, String enterpriseName, DatabaseAccessor
                                             databaseAccessor) {
        ApiManager.getInstance().enterpriseFuzzyMatching(enterpriseName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("enterpriseFuzzyMatching") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            // On a JSON response the body must be a JSON array, which
                            // parseCompanyList turns into a list of CompanyResponse.
                            List<CompanyResponse> companyList = parseCompanyList(o);
                            Message message = Message.obtain();
                            message.what = Msg.Business.BS_ENTERPRISE_FUZZY_MATCH_SUCCESS;
                            message.obj = companyList;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                        // Counted on every completed response, whether isJSON is true or not, and
                        // never on an HTTP error or an exception. The field is public and lives on
                        // the singleton, so all callers share one count. Only the limited flag and
                        // the start time are kept in preferences; the count starts again at 0 in a
                        // new process.
                        matchCount++;
                        // after 50 matches, matching stays limited until 12 hours have passed
                        Observable.just(matchCount).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                            // just() captures matchCount as it is at this moment, and the check
                            // below runs on the main thread as a separate task. A later increment
                            // therefore does not change the value being tested. With counts 1 to
                            // 49 the flag is cleared; from the 50th response on, the start time
                            // decides it.
                            if (integer >= 50) {
                                // The user here comes from NetManager.getUserId(), whereas
                                // createEnterprise keys its preferences by the profile id from
                                // databaseAccessor.
                                long startTime = EnterprisePreferences2.getInstance().getMatchStartTime(NetManager.getUserId());
                                long endTime = System.currentTimeMillis();
                                long hours = getHoursBetween(startTime, endTime);
                                // Worked example: startTime 1,000,000 ms and endTime 44,200,000 ms
                                // differ by 43,200,000 ms, so getHoursBetween returns 12 and the
                                // limit resets. A difference of 43,199,999 ms truncates to 11, so
                                // the user stays limited.
                                if (hours >= 12) {
                                    // The counter, the stored start time and the flag are reset
                                    // together, so the next response counts up from 1 with the
                                    // flag clear. The captured integer still holds the old value,
                                    // but it is not read again.
                                    matchCount = 0;
                                    EnterprisePreferences2.getInstance().setMatchStartTime(NetManager.getUserId(), 0L);
                                    EnterprisePreferences2.getInstance().setMatchLimited(NetManager.getUserId(),false);
                                } else {
                                    EnterprisePreferences2.getInstance().setMatchLimited(NetManager.getUserId(),true);
                                }
                            }else {
                                // Below 50 the flag is written false on every response, so a true
                                // flag left in preferences from earlier is cleared by the first
                                // response this process counts.
                                EnterprisePreferences2.getInstance().setMatchLimited(NetManager.getUserId(),false);
                            }

                        });
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_FUZZY_MATCH_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_FUZZY_MATCH_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Converts the response object to JSON text and reads it as an array. Each element becomes one
     * CompanyResponse, in the same order. An empty array gives an empty list.
     */
    private List<CompanyResponse> parseCompanyList(Object o) {
        List<CompanyResponse> list = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when the body is a JSON object or primitive
        // rather than an array, so this method assumes the server returns a bare array.
        JsonArray jsonArray = new JsonParser().parse(JsonUtils
                .toJson(o)).getAsJsonArray();
        // A new Gson instance is created on every call. It only reads each element into
        // CompanyResponse.
        Gson gson = new Gson();
        for (JsonElement jsonElement : jsonArray) {
            list.add(gson.fromJson(jsonElement, CompanyResponse.class));
        }
        return list;
    }

    /**
     * Sends a join request for enterpriseId. As in the other router-based methods, the handler,
     * context and databaseAccessor arguments are not used in this body.
     */
    public void applyJoinEnterprise(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, String enterpriseId, DatabaseAccessor databaseAccessor) {
        ApiManager.getInstance().applyJoinEnterprise(enterpriseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("applyJoinEnterprise") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        // Sent whether isJSON is true or false. 5050 only means the call finished
                        // without an HTTP error or exception.
                        Message message = Message.obtain();
                        message.what = Msg.Business.BS_APPLY_SUCCESS;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        // Failure builds the same two-key Bundle as the other methods, so one
                        // receiver can read failures from any of them in the same way.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_APPLY_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_APPLY_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Answers a join request. The body is a JSON object with exactly the keys "msgId" and
     * "operation", taken from the arguments, and enterpriseId is passed to ApiManager separately.
     */
    public void agreeJoinEnterprise(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, String enterpriseId, String msgId, String operation,
                                    DatabaseAccessor databaseAccessor) {
        Map<String, String> params = new HashMap<>();
        params.put("msgId", msgId);
        params.put("operation", operation);
        // The map is serialized to a JSON string and sent with the content type from
        // MediaTypes.json(). Key order in the text follows HashMap iteration order.
        RequestBody requestBody = RequestBody.create(MediaTypes.json(), JsonUtils.toJson(params));
        ApiManager.getInstance().agreeJoinEnterprise(enterpriseId, requestBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("agreeJoinEnterprise") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        // Sent whether isJSON is true or false. 5048 only means the call finished
                        // without an HTTP error or exception.
                        Message message = Message.obtain();
                        message.what = Msg.Business.BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_SUCCESS;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends a JSON body with two string fields, then reports only whether the call finished. The
     * response body is never read.
     */
    public void checkAdminApproval(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, String targetId, boolean isEnterprise, DatabaseAccessor
                                           databaseAccessor) {
        Map<String, String> params = new HashMap<>();
        // targetId is sent under the key "enterpriseId" and isEnterprise under "applyToJoin"; the
        // body uses only these key names.
        params.put("enterpriseId", targetId);
        // String.valueOf gives "true" or "false", so the flag goes out as a JSON string, not as a
        // JSON boolean.
        params.put("applyToJoin", String.valueOf(isEnterprise));
        RequestBody requestBody = RequestBody.create(MediaTypes.json(), JsonUtils.toJson(params));
        ApiManager.getInstance().adminIsCheck(requestBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("adminIsCheck") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        // Sent whether isJSON is true or false. 5052 only means the call finished
                        // without an HTTP error or exception.
                        Message message = Message.obtain();
                        message.what = Msg.Business.BS_ADMIN_CHECK_SUCCESS;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ADMIN_CHECK_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ADMIN_CHECK_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends 5061 with a RestResponse only when isJSON is true, and 5062 on failure.
     */
    public void mergeEnterprise(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, DatabaseAccessor databaseAccessor) {
        // Takes no arguments beyond the routing ones, and nothing it sends depends on context or
        // databaseAccessor.
        ApiManager.getInstance().enterpriseMerge()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("enterpriseMerge") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            // Same round trip as in createEnterprise: the parsed object is
                            // serialized and read back as RestResponse. It is passed on as a whole
                            // without checking any of its fields.
                            RestResponse response = JsonUtils.fromJson(JsonUtils.toJson(o)
                                            , RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = Msg.Business.BS_ENTERPRISE_MERGE_SUCCESS;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_MERGE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_MERGE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends 5066 with a RestResponse only when isJSON is true. Failure sends 5067 with either a
     * Bundle or a Throwable.
     */
    public void queryDealer(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, long enterpriseId, DatabaseAccessor databaseAccessor) {
        // enterpriseId is a long here but a String in queryConfig and applyJoinEnterprise, so
        // callers holding one form must convert it.
        ApiManager.getInstance().getDealer(enterpriseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("dealer") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            RestResponse response = JsonUtils.fromJson(JsonUtils.toJson(o)
                                    , RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = Msg.Business.BS_DEALER_SUCCESS;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_DEALER_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        // Unlike the Bundle-based handlers, this sends the Throwable itself as
                        // obj. A receiver of BS_DEALER_FAILE must test the type with instanceof
                        // before casting.
                        message.obj = throwable;
                        message.what = Msg.Business.BS_DEALER_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends 5068 with a MeetingChargeResponse only when isJSON is true, and 5069 with a Bundle on
     * failure.
     */
    public void queryCharge(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, DatabaseAccessor databaseAccessor) {
        // Same flow as queryDealer, except that the body is read as MeetingChargeResponse and both
        // failure paths send a Bundle.
        ApiManager.getInstance().getEnterpriseCharge()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("enterpriseCharge") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            // Reads the body into MeetingChargeResponse rather than RestResponse,
                            // so this receiver casts obj to a different type than the other query
                            // methods use.
                            MeetingChargeResponse response = JsonUtils.fromJson(JsonUtils.toJson(o)
                                    , MeetingChargeResponse.class);
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = Msg.Business.BS_ENTERPRISE_CHARGE_SUCCESS;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_CHARGE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", throwable.getMessage());
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_CHARGE_FAILE;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends 5073 with a RestResponse only when isJSON is true. Failure sends 5074 with either a
     * Bundle or a Throwable.
     */
    public void queryConfig(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, String enterpriseId, Context context, DatabaseAccessor databaseAccessor) {
        // enterpriseId is passed straight to ApiManager as a String, with no conversion or check
        // here.
        ApiManager.getInstance().getEnterpriseConfig(enterpriseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("enterpriseConfig") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            RestResponse response = JsonUtils.fromJson(JsonUtils.toJson(o)
                                    , RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = Msg.Business.BS_ENTERPRISE_CONFIG_SUCCESS;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_ENTERPRISE_CONFIG_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        // The exception path sends the raw Throwable, while the HTTP-error path
                        // above sends a Bundle. Receivers of BS_ENTERPRISE_CONFIG_FAIL must handle
                        // both kinds of obj.
                        message.obj = throwable;
                        message.what = Msg.Business.BS_ENTERPRISE_CONFIG_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Sends 5078 with a RestResponse only when isJSON is true. Failure sends 5079 with either a
     * Bundle or a Throwable.
     */
    public void enterTickets(ThreadedHandler handler, MessageRouter router, ModuleTag
            moduleTag, Context context, long ticketId, DatabaseAccessor databaseAccessor) {
        // Same structure as queryConfig: a RestResponse on success, a Bundle on HTTP error and a
        // raw Throwable on exception.
        ApiManager.getInstance().ticketsEnter(ticketId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("ticketsEnter") {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        if (isJSON) {
                            RestResponse response = JsonUtils.fromJson(JsonUtils.toJson(o)
                                    , RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = Msg.Business.BS_TICKETS_ENTER_SUCCESS;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String data, boolean isJSON) {
                        super.onHttpError(e, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = Msg.Business.BS_TICKETS_ENTER_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        Message message = Message.obtain();
                        // As in queryDealer and queryConfig, obj is the Throwable itself, so a
                        // receiver of BS_TICKETS_ENTER_FAIL cannot assume a Bundle.
                        message.obj = throwable;
                        message.what = Msg.Business.BS_TICKETS_ENTER_FAIL;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    /**
     * Gives the number of whole hours from startTime to endTime, both in milliseconds. The long
     * division truncates toward zero: a gap of 7,199,999 ms gives 1, and any gap between
     * -3,599,999 and 3,599,999 ms gives 0. When endTime is an hour or more before startTime, the
     * result is negative.
     */
    public long getHoursBetween(long startTime, long endTime) {
        return (endTime - startTime) / (1000L * 60 * 60);
    }
}
