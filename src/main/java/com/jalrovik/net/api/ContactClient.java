package com.jalrovik.net.api;

import android.content.Context;

import com.valvirex.util.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.base.BaseApiService;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import retrofit2.Response;

/**
 * contact Http请求集合
 */
public class ContactClient extends BaseApiService {

    private static final String CONTACT_TAG="ContactRest";

    private ContactService service;

    /**
     * The base URL is read from NetManager once, here. The interceptors are passed only to
     * BaseApiService.
     */
    public ContactClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        service = ServiceFactory.createService(NetManager.getBaseUrl(), ContactService.class);
    }

    /**
     * 请求完整url
     *
     * @param url url
     */
    public Observable<Object> getUrl(String url) {
        // The argument feeds an @Url endpoint, so it must be a full URL or a path relative to the
        // base URL.
        return service.getUrl(url).map(new ResponseUnwrapFunction());
    }

    /**
     * 上报呼叫记录
     *
     * @param userId  userId
     * @param callUrl  callUrl
     * @param callType callType
     */
    public Observable<Object> requestCall(long userId, String callUrl, int callType) {
        // Example: callUrl "abc" and callType 2 produce the body {"callUrl":"abc","callType":2}.
        JsonObject obj = new JsonObject();
        obj.addProperty("callUrl", callUrl);
        obj.addProperty("callType", callType);
        RequestBody body = RequestBody.create(null, JsonUtils.toJson(obj));
        return service.updateCallHistory(userId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * 获取userId的联系人请求
     *
     * @param userId userId
     */
    public Observable<Object> requestContact(long userId) {
        // The state value "requested" is fixed and sent unencoded.
        return service.getFriendInvite(userId, "requested").map(new ResponseUnwrapFunction());
    }

    /**
     * userId绑定设备
     *
     * @param userId     userId
     * @param deviceId   deviceId
     * @param deviceSn   deviceSn
     * @param deviceType deviceType
     */
    public Observable<Object> addDevice(long userId, String deviceId, String deviceSn, String deviceType) {
        // Retrofit rejects null values in a query map, so deviceType is left out when null.
        // deviceId and deviceSn are put as given, and values are not percent-encoded.
        Map<String, String> options = new HashMap<>();
        options.put("deviceId", deviceId);
        options.put("deviceSn", deviceSn);
        if (deviceType != null) {
            options.put("deviceType", deviceType);
        }
        return service.bindDevice(userId, options).map(new ResponseUnwrapFunction());
    }

    /**
     * 邀请加为联系人
     *
     * @param userId     userId
     * @param directType type
     * @param nemos      nemos
     */
    public Observable<Object> inviteNemos(long userId, String directType, long[] nemos) {
        // When nemos is null the "nemos" key is absent. An empty array still sends "nemos":[].
        // Example: {7, 9} produces {"nemos":[7,9]}.
        JsonObject obj = new JsonObject();
        if (nemos != null) {
            JsonArray nemoNums = new JsonArray();
            for (long nemo : nemos) {
                nemoNums.add(nemo);
            }
            obj.add("nemos", nemoNums);
        }
        RequestBody body = RequestBody.create(null, JsonUtils.toJson(obj));
        // directType fills the {friendUserId} path segment, and methodBy is always "invitation".
        return service.updateFriendContact(userId, directType, "invitation", body).map(new ResponseUnwrapFunction());
    }

    /**
     * 查找联系人
     *
     * @param userId userId
     */
    public Observable<Object> getFriendContacts(long userId) {
        // The state value "friend" is fixed.
        return service.getBuddyList(userId, "friend").map(new ResponseUnwrapFunction());
    }

    /**
     * 获取userId的设备列表
     *
     * @param userId    userId
     * @param privilege privilege
     */
    public Observable<Object> getUserNemos(long userId, int privilege) {
        return service.getUserNemos(userId, privilege).map(new ResponseUnwrapFunction());
    }

    /**
     * 同步企业通讯录
     *
     * @param enterpriseId enterprise id
     * @param version      version
     */
    public Observable<Object> syncEnterpriseContacts(String enterpriseId, long version) {
        // Example: enterpriseId "e1" and version 5 produce
        // {"enterpriseId":"e1","lastSyncVersion":5}.
        JsonObject obj = new JsonObject();
        obj.addProperty("enterpriseId", enterpriseId);
        obj.addProperty("lastSyncVersion", version);
        RequestBody body = RequestBody.create(null, JsonUtils.toJson(obj));
        // The "type" query is always 1 for this sync.
        return service.postBuffetContacts(1, body).map(new ResponseUnwrapFunction());
    }

    /**
     * 拉取通讯录信息版本
     *
     * @param contactVer currentContactVer
     * @param position currentContactPosition
     * @param enterpriseId   currentEnterpriseId
     */
    public Observable<Object> getEnterpriseVersionInc(int contactVer, int position, String enterpriseId) {
        // contactVer is sent as query "ruleVersion" and position as "version".
        return service.getEnterpriseVersionInc(contactVer, position, enterpriseId).map(new ResponseUnwrapFunction());
    }

    public Observable<ResponseBody> getContactsList(int position, String enterpriseId) {
        // position is sent as the "version" query of the streamed contacts endpoint.
        return service.getContacts(position, enterpriseId).map(new ResponseUnwrapFunction());
    }

    public Observable<Response<ResponseBody>> getContactsWithFile(int position, String enterpriseId, File lastReadFile) {
        // Returns the Response wrapper as is, without ResponseUnwrapFunction, so the caller handles the
        // raw result and must close the streamed body.
        return service.getContacts(position, enterpriseId);
    }

    /**
     * 获取userId对应的好友请求列表
     *
     * @param userId userId
     */
    public Observable<Object> getFriendRequests(long userId) {
        return service.getFriendRequests(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * 删除联系人
     *
     * @param userId userId
     * @param cid    cid
     */
    public Observable<Object> deleteFriendContact(long userId, long cid) {
        return service.deleteFriendContact(userId, cid).map(new ResponseUnwrapFunction());
    }

    /**
     * 上报呼叫记录
     *
     * @param userId 用户id
     * @param body   请求参数
     */
    public Observable<Object> updateCallHistory(long userId, RequestBody body) {
        // This uses patchCallHistory, which targets the same PUT path as the call made by
        // requestCall.
        return service.patchCallHistory(userId, body).map(new ResponseUnwrapFunction());
    }


    /**
     * 获取合并通讯录权限
     */
    public Observable<Object> getMergePrivilege() {
        return service.getMergePrivilege().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getEnterpriseResource(String enterpriseId) {
        return service.getEnterpriseResource(enterpriseId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getMobileResPreview() {
        return service.getMobileResPreview().map(new ResponseUnwrapFunction());
    }

    /**
     * queryPresence
     *
     * @param contactsNumber contactsNumber
     */
        public Observable<Object> queryPresence(String contactsNumber) {
        return service.queryPresence(contactsNumber).map(new ResponseUnwrapFunction());
    }

    /**
     * 查询公司规则
     *
     * @param currentRuleVer currentRuleVer
     */
    public Observable<Object> getEnterpriseRules(String currentRuleVer) {
        return service.getEnterpriseRules(currentRuleVer).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postApplyToJoin(RequestBody body) {
        return service.postApplyToJoin(body).map(new ResponseUnwrapFunction());
    }

    /**
     * getNemoRequests
     *
     * @param userId userId
     */
    public Observable<Object> getNemoRequests(long userId) {
        return service.getNemoRequests(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * get Circle Of Nemo
     *
     * @param nemoId nemoId
     */
    public Observable<Object> getCircleOfNemo(long nemoId) {
        return service.getCircleOfNemo(nemoId).map(new ResponseUnwrapFunction());
    }

    /**
     * 根据手机号码查找user信息
     *
     * @param phone phone
     */
    public Observable<Object> queryUsers(String phone) {
        return service.queryUsers(phone).map(new ResponseUnwrapFunction());
    }

    /**
     * joinEnterpriseByUser
     *
     * @param eid    eid
     * @param body   body
     */
    public Observable<Object> joinEnterpriseByUser(String eid,RequestBody body) {
        return service.joinEnterpriseByUser(eid,body).map(new ResponseUnwrapFunction());
    }

    /**
     * postExternalEnterprise
     *
     * @param body body
     */
    public Observable<Object> postExternalEnterprise(RequestBody body) {
        return service.postExternalEnterprise(body).map(new ResponseUnwrapFunction());
    }

    /**
     * getCompanyList
     *
     * @param keyWord keyWord
     */
    public Observable<Object> getCompanyList(String keyWord) {
        return service.getCompanyList(keyWord).map(new ResponseUnwrapFunction());
    }

    /**
     * 检查是否为分销用户
     *
     * @param userId userId
     */
    public Observable<Object> checkDistributorUser(long userId) {
        return service.checkDistributorUser(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * 申请加入企业
     *
     * @param currentEnterpriseId currentEnterpriseId
     */
    public Observable<Object> requestJoinEnterprise(String currentEnterpriseId) {
        return service.requestJoinEnterprise(currentEnterpriseId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> checkVoucherUser(long userId) {
        return service.checkVoucherUser(userId).map(new ResponseUnwrapFunction());
    }
}
