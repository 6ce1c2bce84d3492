package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

/** nemo相关的Api服务集
 */
public class NemoClient extends BaseApiService {

    private NemoService service;

    /**
     * The base URL is read from NetManager once, when the client is built. The interceptor list
     * goes only to BaseApiService, not to createService.
     */
    public NemoClient(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
        service = ServiceFactory.createService(NetManager.getBaseUrl(), NemoService.class);
    }

    /**
     * rest-server的/nemo/{nemoId}/config接口
     *
     * @param nemoId nemoId
     * @param body   post body
     */
    public Observable<Object> updateNemoConfig(long nemoId, RequestBody body) {
        // Every method here forwards to NemoService and passes the result through
        // ResponseUnwrapFunction, which drops Response from the element type. Arguments are not checked.
        // Retrofit rejects a null body or path value when the request is built on subscription, so
        // that error arrives through the returned stream, not from this method.
        return service.updateNemoConfig(nemoId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * rest-server的getServerConfig接口
     */
    public Observable<Object> getServerConfig() {
        return service.getServerConfig().map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getNetToolServer() {
        return service.getNetToolServer().map(new ResponseUnwrapFunction());
    }

    /**
     * rest-server的getUserConfig接口
     * 功能: 获取用户配置
     *
     * @param userId userId
     */
    public Observable<Object> getUserConfig(long userId) {
        return service.getUserConfig(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId nemo id
     */
    public Observable<Object> getNemo(String nemoId) {
        return service.getNemo(nemoId).map(new ResponseUnwrapFunction());
    }

    /**
     * rest-server删除用户下的某个nemo
     *
     * @param userId   user
     * @param deviceId device
     */
    public Observable<Object> deleteUserNemo(long userId, long deviceId) {
        return service.deleteUserNemo(userId, deviceId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> addOrBindNemoByCode(long userId, RequestBody body) {
        return service.addOrBindNemoByCode(userId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * rest-server修改指定nemo显示名称
     *
     * @param setting settings
     */
    public Observable<Object> updateNemoDisplayName(long nemoId, RequestBody setting) {
        return service.updateNemoDisplayName(nemoId, setting).map(new ResponseUnwrapFunction());
    }

    /**
     * 申请设备接口
     *
     * @param nemoNumber 申请的设备号
     * @param body       post body
     */
    public Observable<Object> postNemoRequest(String requestType, String nemoNumber, RequestBody body) {
        return service.postNemoRequest(requestType, nemoNumber, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postNemoRequestByType(String requestType,
                                           String nemoNumber,
                                           RequestBody body) {
        return service.postNemoRequestByType(requestType, nemoNumber, body).map(new ResponseUnwrapFunction());
    }

    /**
     * 通过设备号查询设备接口
     *
     * @param nemoNumber 设备号
     */
    public Observable<Object> getNemoByNumber(String nemoNumber) {
        return service.getNemoByNumber(nemoNumber).map(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId   nemoId
     * @param memberId memberId
     * @param type     type
     * @param setting  post body
     */
    public Observable<Object> updateNemoMember(long nemoId, long memberId, String type, RequestBody setting) {
        // type is inserted into the query unencoded, so reserved characters must already be
        // percent-encoded.
        return service.updateNemoMember(nemoId, memberId, type, setting).map(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId nemoId
     * @param body   body
     */
    public Observable<Object> uploadNemoAvatar(long nemoId, RequestBody body) {
        return service.uploadNemoAvatar(nemoId, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getScheduledMeetings() {
        return service.getScheduledMeetings().map(new ResponseUnwrapFunction());
    }

    /**
     * @param deviceId deviceId
     * @param userId   userId
     */
    public Observable<Object> deleteNemoMember(long deviceId, long userId) {
        return service.deleteNemoMember(deviceId, userId).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> updateUserProfile(RequestBody body) {
        return service.updateUserProfile(body).map(new ResponseUnwrapFunction());
    }

    /**
     * The element type ResponseBody is kept. The service method's image/png header overrides the body's
     * media type.
     */
    public Observable<ResponseBody> uploadProfilePicture(long userId, RequestBody body) {
        return service.uploadProfilePicture(userId, body).map(new ResponseUnwrapFunction());
    }

    /**
     * 转让某nemo的管理员
     *
     * @param newAdminId admin id
     * @param param      post body
     */
    public Observable<Object> transferNemoAdmin(long nemoId, long newAdminId, RequestBody param) {
        return service.transferNemoAdmin(nemoId, newAdminId, param).map(new ResponseUnwrapFunction());
    }

    /**
     * nemoDeviceId fills the {memberType} path segment and friendUserId fills {memberId}.
     */
    public Observable<Object> updateMemberAuthority(long nemoId,
                                           String nemoDeviceId,
                                           long friendUserId,
                                           RequestBody body) {
        return service.updateMemberAuthority(nemoId, nemoDeviceId, friendUserId, body).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getFavoriteNemos() {
        return service.getFavoriteNemos().map(new ResponseUnwrapFunction());
    }

    /**
     * favoriteNemoId is sent as query "fileId" and user as "userId".
     */
    public Observable<Object> deleteFavoriteNemo(long favoriteNemoId, long user) {
        return service.deleteFavoriteNemo(favoriteNemoId, user).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> logout(long userId) {
        return service.logout(userId).map(new ResponseUnwrapFunction());
    }

    /**
     * 获取运营推送消息
     */
    public Observable<Object> getOperationActivity() {
        return service.getOperationActivity().map(new ResponseUnwrapFunction());
    }

    /**
     * 获取系统推送消息
     */
    public Observable<Object> getSystemToUser() {
        return service.getSystemToUser().map(new ResponseUnwrapFunction());
    }


    /**
     * fromTime goes out as query "timeline". A null value leaves the parameter out.
     */
    public Observable<Object> getUserMessages(long userId, String fromTime) {
        return service.getUserMessages(userId, fromTime).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> getPushedActivity(String urlId) {
        return service.getPushedActivity(urlId).map(new ResponseUnwrapFunction());
    }

    /**
     * customerKey is sent as "customizedkey" without encoding, so it must be pre-encoded. A null
     * value omits it.
     */
    public Observable<Object> bindEmail(String customerKey, RequestBody settings) {
        return service.bindEmail(customerKey, settings).map(new ResponseUnwrapFunction());
    }

    /**
     * @param body jsonbody
     */
    public Observable<Object> postExternalDevice(RequestBody body) {
        return service.postExternalDevice(body).map(new ResponseUnwrapFunction());
    }

    /**
     * 是否为超级管理员
     */
    public Observable<Object> isSuperAdmin() {
        return service.isSuperAdmin().map(new ResponseUnwrapFunction());
    }


    /**
     * 用户最新一张代金券
     */
    public Observable<Object> getLastVoucherReceive(long userId) {
        return service.getLastVoucherReceive(userId).map(new ResponseUnwrapFunction());
    }


}
