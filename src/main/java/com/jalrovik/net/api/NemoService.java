/*
 * Declares the Retrofit endpoints behind NemoClient, which creates an implementation from
 * NetManager's base URL and forwards each of its methods to one of these, mapping the result
 * through ResponseUnwrapFunction. Each method returns a cold Observable of a Retrofit Response, so
 * the request is built and sent only on subscription. Path segments come from @Path arguments and
 * @Query arguments are appended to the URL. @Headers lines add fixed headers such as RestVersion
 * or Content-Type to that request alone.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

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
import retrofit2.Response;

interface NemoService {

    @GET(value = "/getServerConfig")
    Observable<Response<Object>> getServerConfig();

    @GET(value = "/user/{userId}/config")
    Observable<Response<Object>> getUserConfig(@Path(value = "userId") long userId);

    @GET(value = "/netToolServer")
    Observable<Response<Object>> getNetToolServer();

    @PUT(value = "/{userId}/logout")
    Observable<Response<Object>> logout(@Path("userId") long userId);

    @DELETE(value = "/user/{userId}/nemos/{deviceId}")
    Observable<Response<Object>> deleteUserNemo(@Path(value = "userId") long userId,
                                @Path(value = "deviceId") long deviceId);

    @POST(value = "/users/{userId}/addOrBindNemoByCode")
    Observable<Response<Object>> addOrBindNemoByCode(@Path(value = "userId") long userId,
                                     @Body RequestBody body);

    /**
     * Unlike most paths here, this one has no leading slash, so Retrofit resolves it under the
     * base URL's path instead of the host root. transferNemoAdmin and getLastVoucherReceive do the
     * same.
     */
    @POST("nemo/{nemoId}/displayName")
    Observable<Response<Object>> updateNemoDisplayName(@Path(value = "nemoId") long nemoId,
                                       @Body RequestBody body);

    /**
     * type is appended unescaped, so nemoId 3, memberId 9 and type "t" give POST
     * /circleofnemo/3/member/9?type=t.
     */
    @POST("/circleofnemo/{nemoId}/member/{memberId}")
    Observable<Response<Object>> updateNemoMember(@Path(value = "nemoId") long nemoId,
                                  @Path(value = "memberId") long memberId,
                                  @Query(value = "type", encoded = true) String type,
                                  @Body RequestBody setting);

    @DELETE(value = "/circleofnemo/{deviceId}/member/{userId}")
    Observable<Response<Object>> deleteNemoMember(@Path(value = "deviceId") long deviceId,
                                  @Path(value = "userId") long userId);

    /**
     * The number is a String path value that Retrofit percent-encodes, so a slash inside it cannot
     * add a path segment.
     */
    @GET(value = "/nemo_number/{nemoNumber}")
    Observable<Response<Object>> getNemoByNumber(@Path(value = "nemoNumber") String nemoNumber);

    /**
     * The String passed as nemoDeviceId fills the memberType segment.
     */
    @POST(value = "/authority/{nemoId}/memberType/{memberType}/memberId/{memberId}")
    Observable<Response<Object>> updateMemberAuthority(@Path(value = "nemoId") long nemoId,
                                       @Path(value = "memberType") String nemoDeviceId,
                                       @Path(value = "memberId") long friendUserId,
                                       @Body RequestBody settings);

    @POST(value = "nemo/{nemoId}/admin/{newAdminId}")
    Observable<Response<Object>> transferNemoAdmin(@Path(value = "nemoId") long nemoId,
                                   @Path(value = "newAdminId") long newAdminId,
                                   @Body RequestBody param);

    /**
     * This fixed Content-Type replaces whatever media type the RequestBody carries.
     */
    @POST(value = "/nemo/{nemoId}/avatar")
    @Headers(value = "Content-Type:image/png")
    Observable<Response<Object>> uploadNemoAvatar(@Path(value = "nemoId") long nemoId,
                                  @Body RequestBody body);

    /**
     * NemoClient passes its customerKey argument here, and it is sent unescaped as customizedkey.
     */
    @PUT(value = "/email/bind")
    Observable<Response<Object>> bindEmail(@Query(value = "customizedkey", encoded = true) String customizedkey, @Body RequestBody settings);

    /**
     * The trailing slash is kept in the request path.
     */
    @PUT(value = "/userprofile/")
    Observable<Response<Object>> updateUserProfile(@Body RequestBody body);

    /**
     * Retrofit escapes fromTime and sends it as the timeline query.
     */
    @GET(value = "/user/{userId}/message")
    @Headers(value = "RestVersion:V3")
    Observable<Response<Object>> getUserMessages(@Path(value = "userId") long userId,
                                 @Query(value = "timeline") String fromTime);

    @GET(value = "/nemo/{nemoId}")
    Observable<Response<Object>> getNemo(@Path(value = "nemoId") String nemoId);

    @POST(value = "/en/exbuffet/enterprise/device")
    @Headers("RestVersion:EXTERNAL_V1")
    Observable<Response<Object>> postExternalDevice(@Body RequestBody body);

    /**
     * Shares its path with deleteFavoriteNemo; only the HTTP method and the fileId and userId
     * queries tell the two apart.
     */
    @GET(value = "/unboundnemo/favorites")
    Observable<Response<Object>> getFavoriteNemos();

    /**
     * Both IDs go out as decimal query values, not path segments, and NemoClient passes
     * favoriteNemoId as fileId.
     */
    @DELETE(value = "/unboundnemo/favorites")
    Observable<Response<Object>> deleteFavoriteNemo(@Query(value = "fileId", encoded = true) long favoriteNemoId,
                                    @Query(value = "userId", encoded = true) long userId);

    @GET(value = "/operation_activity")
    Observable<Response<Object>> getOperationActivity();

    @GET(value = "/systemtouser")
    Observable<Response<Object>> getSystemToUser();

    @GET(value = "/pushedactivity/{urlId}")
    Observable<Response<Object>> getPushedActivity(@Path(value = "urlId") String urlId);

    /**
     * Differs from postNemoRequestByType only in the first path segment, nemoreq instead of nemo,
     * and takes the same arguments.
     */
    @POST(value = "/nemoreq/{requestType}/nemo_number/{nemoNumber}")
    Observable<Response<Object>> postNemoRequest(@Path(value = "requestType") String requestType,
                                 @Path(value = "nemoNumber") String nemoNumber,
                                 @Body RequestBody body);

    @POST(value = "/nemo/{requestType}/nemo_number/{nemoNumber}")
    Observable<Response<Object>> postNemoRequestByType(@Path(value = "requestType") String requestType,
                                       @Path(value = "nemoNumber") String nemoNumber,
                                       @Body RequestBody body);

    /**
     * The element type here is ResponseBody rather than Object. The same image/png header override applies
     * as for the nemo avatar.
     */
    @POST(value = "/profilePicture/{userId}")
    @Headers("Content-Type:image/png")
    Observable<Response<ResponseBody>> uploadProfilePicture(@Path(value = "userId") long userId, @Body RequestBody body);

    @GET(value = "/iauth/user/isSuperAdmin")
    @Headers("RestVersion:V3_EN")
    Observable<Response<Object>> isSuperAdmin();

    /**
     * userId is a query parameter here, so userId 42 gives GET crm/voucher/receive/last?userId=42,
     * resolved under the base path.
     */
    @GET(value = "crm/voucher/receive/last")
    @Headers(value = "RestVersion:V3")
    Observable<Response<Object>> getLastVoucherReceive(@Query(value = "userId") long userId);

    @GET(value = "/scheduledMeetings")
    Observable<Response<Object>> getScheduledMeetings();

    @POST(value = "/nemo/{nemoId}/config")
    Observable<Response<Object>> updateNemoConfig(@Path(value = "nemoId") long nemoId,
                                  @Body RequestBody body);

}
