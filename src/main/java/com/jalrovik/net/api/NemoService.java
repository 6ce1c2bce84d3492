package com.jalrovik.net.api;

import io.reactivex.z;

import okhttp3.ac;
import okhttp3.ae;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.l;

/**
 * Paths with a leading "/" resolve against the host root of the base URL. Paths without one
 * ("nemo/.../displayName", "nemo/.../admin/...", "crm/voucher/...") resolve under the base URL's
 * own path, so moving the base URL under a sub-path changes only those.
 */
interface NemoService {

    @GET(value = "/getServerConfig")
    z<l<Object>> getServerConfig();

    @GET(value = "/user/{userId}/config")
    z<l<Object>> getUserConfig(@Path(value = "userId") long userId);

    @GET(value = "/netToolServer")
    z<l<Object>> getNetToolServer();

    @PUT(value = "/{userId}/logout")
    z<l<Object>> logout(@Path("userId") long userId);

    @DELETE(value = "/user/{userId}/nemos/{deviceId}")
    z<l<Object>> deleteUserNemo(@Path(value = "userId") long userId,
                                @Path(value = "deviceId") long deviceId);

    @POST(value = "/users/{userId}/addOrBindNemoByCode")
    z<l<Object>> addOrBindNemoByCode(@Path(value = "userId") long userId,
                                     @Body ac map);

    @POST("nemo/{nemoId}/displayName")
    z<l<Object>> updateNemoDisplayName(@Path(value = "nemoId") long nemoId,
                                       @Body ac map);

    /**
     * The "type" query is encoded=true, so it goes out exactly as given. The caller must
     * percent-encode reserved characters first. A null value leaves the parameter out.
     */
    @POST("/circleofnemo/{nemoId}/member/{memberId}")
    z<l<Object>> updateNemoMember(@Path(value = "nemoId") long nemoId,
                                  @Path(value = "memberId") long memberId,
                                  @Query(value = "type", encoded = true) String type,
                                  @Body ac setting);

    @DELETE(value = "/circleofnemo/{deviceId}/member/{userId}")
    z<l<Object>> deleteNemoMember(@Path(value = "deviceId") long deviceId,
                                  @Path(value = "userId") long userId);

    @GET(value = "/nemo_number/{nemoNumber}")
    z<l<Object>> getNemoByNumber(@Path(value = "nemoNumber") String nemoNumber);

    /**
     * The second argument fills {memberType} and the third fills {memberId}. The parameter names
     * do not match the path names.
     */
    @POST(value = "/authority/{nemoId}/memberType/{memberType}/memberId/{memberId}")
    z<l<Object>> updateMemberAuthority(@Path(value = "nemoId") long nemoId,
                                       @Path(value = "memberType") String nemoDeviceId,
                                       @Path(value = "memberId") long friendUserId,
                                       @Body ac settings);

    @POST(value = "nemo/{nemoId}/admin/{newAdminId}")
    z<l<Object>> transferNemoAdmin(@Path(value = "nemoId") long nemoId,
                                   @Path(value = "newAdminId") long newAdminId,
                                   @Body ac param);

    @POST(value = "/nemo/{nemoId}/avatar")
    @Headers(value = "Content-Type:image/png")
    z<l<Object>> uploadNemoAvatar(@Path(value = "nemoId") long nemoId,
                                  @Body ac body);

    @PUT(value = "/email/bind")
    z<l<Object>> bindEmail(@Query(value = "customizedkey", encoded = true) String customizedkey, @Body ac settings);

    @PUT(value = "/userprofile/")
    z<l<Object>> updateUserProfile(@Body ac map);

    /**
     * fromTime is sent under the query name "timeline" and is percent-encoded by Retrofit. A null
     * value omits it. The RestVersion header is fixed for this endpoint.
     */
    @GET(value = "/user/{userId}/message")
    @Headers(value = "RestVersion:V3")
    z<l<Object>> getUserMessages(@Path(value = "userId") long userId,
                                 @Query(value = "timeline") String fromTime);

    @GET(value = "/nemo/{nemoId}")
    z<l<Object>> getNemo(@Path(value = "nemoId") String nemoId);

    @POST(value = "/en/exbuffet/enterprise/device")
    @Headers("RestVersion:EXTERNAL_V1")
    z<l<Object>> postExternalDevice(@Body ac body);

    @GET(value = "/unboundnemo/favorites")
    z<l<Object>> getFavoriteNemos();

    /**
     * favoriteNemoId goes out as query "fileId", not under its own name. Both values are inserted
     * unencoded.
     */
    @DELETE(value = "/unboundnemo/favorites")
    z<l<Object>> deleteFavoriteNemo(@Query(value = "fileId", encoded = true) long favoriteNemoId,
                                    @Query(value = "userId", encoded = true) long userId);

    @GET(value = "/operation_activity")
    z<l<Object>> getOperationActivity();

    @GET(value = "/systemtouser")
    z<l<Object>> getSystemToUser();

    @GET(value = "/pushedactivity/{urlId}")
    z<l<Object>> getPushedActivity(@Path(value = "urlId") String urlId);

    @POST(value = "/nemoreq/{requestType}/nemo_number/{nemoNumber}")
    z<l<Object>> postNemoRequest(@Path(value = "requestType") String requestType,
                                 @Path(value = "nemoNumber") String nemoNumber,
                                 @Body ac body);

    @POST(value = "/nemo/{requestType}/nemo_number/{nemoNumber}")
    z<l<Object>> postNemoRequestByType(@Path(value = "requestType") String requestType,
                                       @Path(value = "nemoNumber") String nemoNumber,
                                       @Body ac body);

    /**
     * The element type here is ae rather than Object. The same image/png header override applies
     * as for the nemo avatar.
     */
    @POST(value = "/profilePicture/{userId}")
    @Headers("Content-Type:image/png")
    z<l<ae>> uploadProfilePicture(@Path(value = "userId") long userId, @Body ac body);

    @GET(value = "/iauth/user/isSuperAdmin")
    @Headers("RestVersion:V3_EN")
    z<l<Object>> isSuperAdmin();

    @GET(value = "crm/voucher/receive/last")
    @Headers(value = "RestVersion:V3")
    z<l<Object>> getLastVoucherReceive(@Query(value = "userId") long userId);

    @GET(value = "/scheduledMeetings")
    z<l<Object>> getScheduledMeetings();

    @POST(value = "/nemo/{nemoId}/config")
    z<l<Object>> updateNemoConfig(@Path(value = "nemoId") long nemoId,
                                  @Body ac body);

}
