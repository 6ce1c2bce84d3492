/*
 * Declares the Retrofit endpoints behind ContactClient. Its constructor builds an implementation
 * with ServiceFactory.createService against NetManager's base URL, and each client method maps one
 * of these calls through ResponseUnwrapFunction, except getContactsWithFile, which returns the raw
 * Response. Every method returns a cold Observable of a Retrofit Response, so no request goes out
 * until something subscribes. @Path values fill the path templates, @Query values are appended to
 * the URL, and @Headers lines such as RestVersion apply only to their own request.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.Response;

/**
 * Package-private, so only code in this package, such as ContactClient, can reach it.
 */
interface ContactService {

    /**
     * 获得用户的 nemo 设备列表
     *
     * @param userId    user id
     * @param privilege privilege
     */
    @GET(value = "/user/{userId}/nemos")
    Observable<Response<Object>> getUserNemos(@Path(value = "userId") long userId, @Query(value = "privilege", encoded = true) int privilege);

    /**
     * 获取好友请求。
     *
     * @param userId userId
     */
    @GET(value = "/users/{userId}/friendreq")
    Observable<Response<Object>> getFriendRequests(@Path(value = "userId") long userId);

    /**
     * 获取nemo关联的成员列表
     *
     * @param nemoId nemo id
     */
    @GET(value = "/circleofnemo/{nemoId}")
    Observable<Response<Object>> getCircleOfNemo(@Path(value = "nemoId") long nemoId);

    /**
     * Each map entry becomes one query parameter, and because encoded is true the values go out
     * unescaped. Retrofit rejects a null map value, which is why ContactClient.addDevice leaves
     * deviceType out instead of putting null.
     */
    @GET(value = "/users/{userid}/bindDevice")
    Observable<Response<Object>> bindDevice(@Path(value = "userid") long userId, @QueryMap(encoded = true) Map<String, String> options);

    @DELETE(value = "/friend/{userId}/contacts/{friendId}")
    Observable<Response<Object>> deleteFriendContact(@Path(value = "userId") long userId, @Path(value = "friendId") long friendId);

    /**
     * This method and patchCallHistory send a PUT to the same path with the caller's body.
     * ContactClient.requestCall builds its JSON body itself, while its updateCallHistory forwards
     * a body it is given.
     */
    @PUT(value = "/user/{userId}/callhistory")
    Observable<Response<Object>> updateCallHistory(@Path(value = "userId") long userId, @Body RequestBody body);

    @PUT(value = "/user/{userId}/callhistory")
    Observable<Response<Object>> patchCallHistory(@Path(value = "userId") long userId, @Body RequestBody body);

    /**
     * ContactClient.requestContact fixes the state to "requested", so userId 5 gives GET
     * /friendInvite/5?state=requested.
     */
    @GET(value = "/friendInvite/{userid}")
    Observable<Response<Object>> getFriendInvite(@Path(value = "userid") long localUserId, @Query(value = "state", encoded = true) String states);

    /**
     * The friendUserId segment is a String, and ContactClient.inviteNemos fills it with its
     * directType argument and fixes methodBy to "invitation". For example, userId 7 and directType
     * "d" give POST /friend/7/contacts/d?methodBy=invitation.
     */
    @POST(value = "/friend/{userId}/contacts/{friendUserId}")
    Observable<Response<Object>> updateFriendContact(@Path(value = "userId") long localUserId,
                                     @Path(value = "friendUserId") String friendUserId,
                                     @Query(value = "methodBy", encoded = true) String methodBy,
                                     @Body RequestBody body);

    @GET(value = "/users/{userId}/buddyList")
    Observable<Response<Object>> getBuddyList(@Path(value = "userId") long localUserId, @Query(value = "state", encoded = true) String status);

    /**
     * The int goes out as its decimal text.
     */
    @POST(value = "/buffet/contacts3")
    Observable<Response<Object>> postBuffetContacts(@Query(value = "type", encoded = true) int type, @Body RequestBody body);

    /**
     * 拉取通讯录信息版本
     *
     * @param ruleVersion rule version
     * @param version     version
     * @param enterpriseId    enterprise id
     */
    @GET(value = "/contact/client/enterpriseVersionInc")
    @Headers(value = "RestVersion:V4")
    Observable<Response<Object>> getEnterpriseVersionInc(@Query(value = "ruleVersion", encoded = true) int ruleVersion,
                                         @Query(value = "version", encoded = true) int version,
                                         @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    @GET(value = "/presence/query")
    Observable<Response<Object>> queryPresence(@Query(value = "number", encoded = true) String id);

    @GET
    Observable<Response<Object>> getUrl(@Url String url);

    /**
     * Unlike most queries here, phone is not marked encoded, so Retrofit percent-encodes it; a
     * space, for example, goes out as %20.
     */
    @GET(value = "/users/query")
    Observable<Response<Object>> queryUsers(@Query(value = "phone") String phone);

    @GET(value = "/contact/client/contact")
    @Headers(value = "RestVersion:V5")
    @Streaming
    Observable<Response<ResponseBody>> getContacts(@Query(value = "version", encoded = true) int version, @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    /**
     * 检查是否为分销用户
     *
     * @param userId userid
     */
    @GET(value = "/crm/user/{userId}/distributorUser/check")
    @Headers(value = "RestVersion:V3")
    Observable<Response<Object>> checkDistributorUser(@Path(value = "userId") long userId);

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's path, while the
     * leading slash on the distributor check resolves from the host root. With a base path of
     * /api/, they become /api/crm/voucher/... and /crm/user/....
     */
    @GET(value = "crm/voucher/user/{userId}/voucherUser/check")
    @Headers(value = "RestVersion:V3")
    Observable<Response<Object>> checkVoucherUser(@Path(value = "userId") long userId);

    @PUT(value = "/user/{enterpriseId}/join?")
    Observable<Response<Object>> joinEnterpriseByUser(@Path(value = "enterpriseId") String enterpriseId,
                                      @Body RequestBody body);

    @POST(value = "/exbuffet/externalEnterprise")
    @Headers(value = "RestVersion:CONSOLE_V1")
    Observable<Response<Object>> postExternalEnterprise(@Body RequestBody body);

    /**
     * 获取公司列表
     *
     * @param company company
     */
    @GET(value = "/company/list")
    @Headers("RestVersion:V1")
    Observable<Response<Object>> getCompanyList(@Query(value = "keyword", encoded = true) String company);

    /**
     * 用户申请加入企业
     *
     * @param enterpriseId    e id
     */
    @POST(value = "/user/{enterpriseId}/join")
    Observable<Response<Object>> requestJoinEnterprise(@Path(value = "enterpriseId") String enterpriseId);

    @GET(value = "/mobile/displayEnterpriseResource")
    @Headers(value = "RestVersion:INTERNAL_V1")
    Observable<Response<Object>> getEnterpriseResource(@Query(value = "enterpriseId") String enterpriseId);

    @GET(value = "/mobile/resPreview")
    @Headers("RestVersion:INTERNAL_V1")
    Observable<Response<Object>> getMobileResPreview();


    /**
     * 获取用户的设备申请记录
     */
    @GET(value = "/nemoreq/{userId}")
    Observable<Response<Object>> getNemoRequests(@Path(value = "userId") long userId);

    /**
     * 合并通讯录权限
     */
    @GET(value = "/exbuffet/enterprise/merge/privilege")
    @Headers("RestVersion:CONSOLE_V1")
    Observable<Response<Object>> getMergePrivilege();

    /**
     * 申请加入
     *
     * @param body post body
     */
    @POST(value = "/exbuffet/applyToJoin")
    @Headers(value = "RestVersion:CONSOLE_V1")
    Observable<Response<Object>> postApplyToJoin(@Body RequestBody body);

    /**
     * 获取公司规则
     *
     * @param ruleVersion ruleversion
     */
    @GET(value = "/contact/client/enterpriseRules")
    @Headers("RestVersion:V3")
    Observable<Response<Object>> getEnterpriseRules(@Query(value = "ruleVersion", encoded = true) String ruleVersion);


}
