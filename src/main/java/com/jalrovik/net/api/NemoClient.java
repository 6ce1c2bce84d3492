package com.jalrovik.net.api;

import android.content.Context;

import com.jalrovik.net.base.BaseApiService;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.z;

import java.util.List;

import okhttp3.ac;
import okhttp3.ae;
import okhttp3.w;

/** nemo相关的Api服务集
 */
public class NemoClient extends BaseApiService {

    private NemoService service;

    /**
     * The base URL is read from NetManager once, when the client is built. The interceptor list
     * goes only to BaseApiService, not to createService.
     */
    public NemoClient(Context context, List<w> interceptors) {
        super(context, interceptors);
        service = ServiceFactory.createService(NetManager.getBaseUrl(), NemoService.class);
    }

    /**
     * rest-server的/nemo/{nemoId}/config接口
     *
     * @param nemoId nemoId
     * @param body   post body
     */
    public z<Object> updateNemoConfig(long nemoId, ac body) {
        // Every method here forwards to NemoService and passes the result through
        // ResponseUnwrapFunction, which drops l from the element type. Arguments are not checked.
        // Retrofit rejects a null body or path value when the request is built on subscription, so
        // that error arrives through the returned stream, not from this method.
        return service.updateNemoConfig(nemoId, body).u(new ResponseUnwrapFunction());
    }

    /**
     * rest-server的getServerConfig接口
     */
    public z<Object> getServerConfig() {
        return service.getServerConfig().u(new ResponseUnwrapFunction());
    }

    public z<Object> getNetToolServer() {
        return service.getNetToolServer().u(new ResponseUnwrapFunction());
    }

    /**
     * rest-server的getUserConfig接口
     * 功能: 获取用户配置
     *
     * @param userId userId
     */
    public z<Object> getUserConfig(long userId) {
        return service.getUserConfig(userId).u(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId nemo id
     */
    public z<Object> getNemo(String nemoId) {
        return service.getNemo(nemoId).u(new ResponseUnwrapFunction());
    }

    /**
     * rest-server删除用户下的某个nemo
     *
     * @param userId   user
     * @param deviceId device
     */
    public z<Object> deleteUserNemo(long userId, long deviceId) {
        return service.deleteUserNemo(userId, deviceId).u(new ResponseUnwrapFunction());
    }

    public z<Object> addOrBindNemoByCode(long userId, ac map) {
        return service.addOrBindNemoByCode(userId, map).u(new ResponseUnwrapFunction());
    }

    /**
     * rest-server修改指定nemo显示名称
     *
     * @param setting settings
     */
    public z<Object> updateNemoDisplayName(long nemoId, ac setting) {
        return service.updateNemoDisplayName(nemoId, setting).u(new ResponseUnwrapFunction());
    }

    /**
     * 申请设备接口
     *
     * @param nemoNumber 申请的设备号
     * @param body       post body
     */
    public z<Object> postNemoRequest(String requestType, String nemoNumber, ac body) {
        return service.postNemoRequest(requestType, nemoNumber, body).u(new ResponseUnwrapFunction());
    }

    public z<Object> postNemoRequestByType(String requestType,
                                           String nemoNumber,
                                           ac body) {
        return service.postNemoRequestByType(requestType, nemoNumber, body).u(new ResponseUnwrapFunction());
    }

    /**
     * 通过设备号查询设备接口
     *
     * @param nemoNumber 设备号
     */
    public z<Object> getNemoByNumber(String nemoNumber) {
        return service.getNemoByNumber(nemoNumber).u(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId   nemoId
     * @param memberId memberId
     * @param type     type
     * @param setting  post body
     */
    public z<Object> updateNemoMember(long nemoId, long memberId, String type, ac setting) {
        // type is inserted into the query unencoded, so reserved characters must already be
        // percent-encoded.
        return service.updateNemoMember(nemoId, memberId, type, setting).u(new ResponseUnwrapFunction());
    }

    /**
     * @param nemoId nemoId
     * @param body   body
     */
    public z<Object> uploadNemoAvatar(long nemoId, ac body) {
        return service.uploadNemoAvatar(nemoId, body).u(new ResponseUnwrapFunction());
    }

    public z<Object> getScheduledMeetings() {
        return service.getScheduledMeetings().u(new ResponseUnwrapFunction());
    }

    /**
     * @param deviceId deviceId
     * @param userId   userId
     */
    public z<Object> deleteNemoMember(long deviceId, long userId) {
        return service.deleteNemoMember(deviceId, userId).u(new ResponseUnwrapFunction());
    }

    public z<Object> updateUserProfile(ac map) {
        return service.updateUserProfile(map).u(new ResponseUnwrapFunction());
    }

    /**
     * The element type ae is kept. The service method's image/png header overrides the body's
     * media type.
     */
    public z<ae> uploadProfilePicture(long userId, ac body) {
        return service.uploadProfilePicture(userId, body).u(new ResponseUnwrapFunction());
    }

    /**
     * 转让某nemo的管理员
     *
     * @param newAdminId admin id
     * @param param      post body
     */
    public z<Object> transferNemoAdmin(long nemoId, long newAdminId, ac param) {
        return service.transferNemoAdmin(nemoId, newAdminId, param).u(new ResponseUnwrapFunction());
    }

    /**
     * nemoDeviceId fills the {memberType} path segment and friendUserId fills {memberId}.
     */
    public z<Object> updateMemberAuthority(long nemoId,
                                           String nemoDeviceId,
                                           long friendUserId,
                                           ac body) {
        return service.updateMemberAuthority(nemoId, nemoDeviceId, friendUserId, body).u(new ResponseUnwrapFunction());
    }

    public z<Object> getFavoriteNemos() {
        return service.getFavoriteNemos().u(new ResponseUnwrapFunction());
    }

    /**
     * favoriteNemoId is sent as query "fileId" and user as "userId".
     */
    public z<Object> deleteFavoriteNemo(long favoriteNemoId, long user) {
        return service.deleteFavoriteNemo(favoriteNemoId, user).u(new ResponseUnwrapFunction());
    }

    public z<Object> logout(long userId) {
        return service.logout(userId).u(new ResponseUnwrapFunction());
    }

    /**
     * 获取运营推送消息
     */
    public z<Object> getOperationActivity() {
        return service.getOperationActivity().u(new ResponseUnwrapFunction());
    }

    /**
     * 获取系统推送消息
     */
    public z<Object> getSystemToUser() {
        return service.getSystemToUser().u(new ResponseUnwrapFunction());
    }


    /**
     * fromTime goes out as query "timeline". A null value leaves the parameter out.
     */
    public z<Object> getUserMessages(long userId, String fromTime) {
        return service.getUserMessages(userId, fromTime).u(new ResponseUnwrapFunction());
    }

    public z<Object> getPushedActivity(String urlId) {
        return service.getPushedActivity(urlId).u(new ResponseUnwrapFunction());
    }

    /**
     * customerKey is sent as "customizedkey" without encoding, so it must be pre-encoded. A null
     * value omits it.
     */
    public z<Object> bindEmail(String customerKey, ac settings) {
        return service.bindEmail(customerKey, settings).u(new ResponseUnwrapFunction());
    }

    /**
     * @param body jsonbody
     */
    public z<Object> postExternalDevice(ac body) {
        return service.postExternalDevice(body).u(new ResponseUnwrapFunction());
    }

    /**
     * 是否为超级管理员
     */
    public z<Object> isSuperAdmin() {
        return service.isSuperAdmin().u(new ResponseUnwrapFunction());
    }


    /**
     * 用户最新一张代金券
     */
    public z<Object> getLastVoucherReceive(long userId) {
        return service.getLastVoucherReceive(userId).u(new ResponseUnwrapFunction());
    }


}
