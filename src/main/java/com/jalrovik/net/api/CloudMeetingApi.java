/*
 * Retrofit description of the meeting, recording, favorites, call-URL and scheduling endpoints
 * that CloudMeetingService uses. Every method returns an RxJava Observable of a Retrofit Response,
 * a type that carries non-2xx replies as values with their status, so status checks fall to the
 * caller. Headers named RestVersion, and in one case HostName, are attached per method. Parameters
 * marked encoded = true are taken as already percent-encoded and are not escaped again by
 * Retrofit.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CloudMeetingApi {

        /**
         * type is taken as already encoded in the query, while both ids are written as decimal
         * path segments.
         */
        @POST("/circleofnemo/{nemoId}/member/{memberId}")
        Observable<Response<Object>> addCircleMember(@Path("nemoId") long nemoId,
                                   @Path("memberId") long memberId,
                                   @Query(value = "type", encoded = true) String type);

        /**
         * di is the userId@instanceId string that CloudMeetingService builds; both values here are
         * taken as already encoded.
         */
        @POST("/page/handup")
        @Headers("RestVersion:V2")
        Observable<Response<Object>> handUp(@Query(value = "meetingId", encoded = true) String meetingId,
                                @Query(value = "di", encoded = true) String di);

        /**
         * Unlike handUp, meetingId here is percent-encoded by Retrofit; only di is taken as
         * already encoded.
         */
        @POST("/page/handdown")
        @Headers("RestVersion:V2")
        Observable<Response<Object>> handDown(@Query("meetingId") String meetingId,
                                  @Query(value = "di", encoded = true) String di);

        @POST("/page/mute")
        @Headers("RestVersion:V2")
        Observable<Response<Object>> muteParticipant(@Query(value = "meetingId", encoded = true) String meetingId,
                                         @Query(value = "di", encoded = true) String di);

        /**
         * Takes no arguments, so the request is the bare path.
         */
        @GET("/record_list")
        Observable<Response<Object>> getRecordList();

        /**
         * Takes no URL parameters; everything the server checks arrives in the body.
         */
        @PUT("/cloudmeeting/validation")
        Observable<Response<Object>> validateCloudMeeting(@Body RequestBody body);

        @GET("/favorites/{nemoId}")
        Observable<Response<Object>> getFavorite(@Path("nemoId") long nemoId);

        /**
         * The file and operator ids are query values; only nemoId is in the path.
         */
        @DELETE("/favorites/{nemoId}")
        Observable<Response<Object>> deleteFavorite(@Path("nemoId") long nemoId,
                                     @Query(value = "fileId", encoded = true) long fileId,
                                     @Query(value = "operatorId", encoded = true)  long operatorId);

        @POST("/favorites/{nemoId}")
        Observable<Response<Object>> addFavorite(@Path("nemoId") long nemoId, @Body RequestBody body);

        /**
         * Uses the same /favorites/ path shape as getFavorite, but here the segment carries a file
         * id, not a nemoId.
         */
        @PUT("/favorites/{fileId}")
        Observable<Response<Object>> updateFavorite(@Path("fileId") long fileId,
                                        @Query(value = "operatorId", encoded = true)  long operatorId,
                                        @Body RequestBody body);

        @POST("/vod_generate_public_link/{userId}/{vodFileId}")
        Observable<Response<Object>> generatePublicVodLink(@Path("userId") long userId,
                                            @Path("vodFileId") long vodFileId,
                                            @Query(value = "operatorId", encoded = true) long operatorId);

        @DELETE("/vod_generate_public_link/{userId}/{vodFileId}")
        Observable<Response<Object>> deleteVodPublicLink(@Path("userId") long userId,
                                         @Path("vodFileId") long vodFileId,
                                         @Query(value = "operatorId", encoded = true) long operatorId);


        /**
         * Uses the same path as getUserCloudMeetingRooms, plus a privilege query value.
         */
        @GET("/user/{userid}/cloudMeetingRooms")
        Observable<Response<Object>> getCloudMeetingRooms(@Path("userid") long userId,
                                             @Query(value = "privilege") long privilege);

        @GET("/user/{userid}/cloudMeetingRooms")
        Observable<Response<Object>> getUserCloudMeetingRooms(@Path("userid") long userId);

        /**
         * With no leading slash, the path resolves against the base URL's own path instead of the
         * host root, and the reply is kept raw as a ResponseBody.
         */
        @GET("cloudMeetingRooms/{cmrId}/shareUrl")
        Observable<Response<ResponseBody>> getMeetingRoomShareUrl(@Path("cmrId") String cmrId);

        @DELETE("/vods/meetingroom/{cmrId}/{fileId}")
        Observable<Response<Object>> deleteMeetingRoomVod(@Path("cmrId") String cmrId,
                                             @Path("fileId") long fileId);

        @GET("/vods/meetingroom/{cmrId}")
        Observable<Response<Object>> getMeetingRoomVods(@Path("cmrId") String cmrId);

        /**
         * recordId is a string path segment that Retrofit percent-encodes, while operatorId is a
         * query value taken as already encoded.
         */
        @DELETE("/album/{nemoId}/{recordId}")
        Observable<Response<Object>> deleteAlbumRecord(@Path("nemoId") long nemoId,
                                           @Path("recordId") String recordId,
                                           @Query(value = "operatorId", encoded = true) long operatorId);


        /**
         * Adds both a HostName header and a RestVersion header; fid and cryptoKey are taken as
         * already encoded.
         */
        @Headers({"RestVersion:VOD_V#3", "HostName:VOD_BROKER"})
        @GET("/play.link")
        Observable<Response<Object>> getPlayLink(@Query(value = "fid", encoded = true) String fileId,
                                     @Query(value = "cryptoKey", encoded = true) String key);

        @GET("/album/records/{nemoId}")
        Observable<Response<Object>> getAlbumRecords(@Path("nemoId") long nemoId);

        @GET("/recording/authorization")
        Observable<Response<Object>> getRecordingAuthorization(@Query(value = "confNumber", encoded = true) String confNumber);

        @GET("/charge/storage")
        Observable<Response<Object>> getStorageCharge(@Query(value = "recordingUrl", encoded = true) String url);

        @GET("/charge/enterprise")
        Observable<Response<Object>> getEnterpriseCharge();

        @Headers("RestVersion:EMPTY")
        @POST
        Observable<Response<Object>> postUrl(@Url String url, @Body RequestBody body);

        @Headers("RestVersion:EMPTY")
        @GET
        Observable<Response<Object>> getUrl(@Url String url);

        @GET("/devices/{deviceId}/uicustomization")
        Observable<Response<Object>> getUiCustomization(@Path("deviceId") long deviceId);

        @Headers("RestVersion:EMPTY")
        @PUT
        Observable<Response<Object>> putUrl(@Url String url, @Body RequestBody body);

        /**
         * number fills a single path segment and is percent-encoded, so a slash in it stays within
         * that segment.
         */
        @GET("/charge/ent-to-user/{number}/resource/session")
        @Headers("RestVersion:V1")
        Observable<Response<Object>> getEnterpriseResourceSession(@Path("number") String number);

        /**
         * Every map entry becomes a query pair, with both keys and values taken as already
         * encoded.
         */
        @GET("/nemoPhoneCallUrl")
        @Headers("RestVersion:V4_EN")
        Observable<Response<Object>> getNemoPhoneCallUrl(@QueryMap(encoded = true) Map<String, String> params);

        /**
         * Takes the same query map as the GET variant, with the list of numbers added in a JSON
         * body.
         */
        @Headers("RestVersion:V4_EN")
        @POST("/nemoPhoneCallUrlV2")
        Observable<Response<Object>> postNemoPhoneCallUrl(@QueryMap(encoded = true) Map<String, String> params, @Body RequestBody body);

        @GET("/incomingcallUrlInfo")
        Observable<Response<Object>> getIncomingCallUrlInfo(@Query(value = "callUrl", encoded = true) String url);

        /**
         * token and userProfileId are percent-encoded by Retrofit; the meeting data travels in the
         * body.
         */
        @POST("/meetingSchduler/scheduledMeetings")
        @Headers("RestVersion:EMPTY")
        Observable<Response<Object>> createScheduledMeeting(@Query(value = "token") String token,
                                              @Query(value = "userProfileId")long userProfileId,
                                                @Body RequestBody body);

        @GET("/page/liveVideo/user/count")
        @Headers("RestVersion:V3")
        Observable<Response<Object>> getLiveVideoUserCount(@Query(value = "liveId", encoded = true) String liveId);

        /**
         * deviceId goes in the path and deviceToken in the query, where it is taken as already
         * encoded.
         */
        @POST("/device/{deviceId}/token_upload")
        Observable<Response<Object>> uploadDeviceToken(@Path("deviceId") long deviceId,
                                           @Query(value = "deviceToken", encoded = true) String deviceToken);

        @GET("/page/cloudConf")
        Observable<Response<Object>> getCloudConfPage(@Query(value = "roomId", encoded = true) String roomId);


        /**
         * This path is also relative, with no leading slash; the six paging and time-window values
         * are percent-encoded query pairs, and the boolean is written as true or false.
         */
        @Headers("RestVersion:EMPTY")
        @GET("meetingSchduler/myDating/getEnterpriseMeetingRoomInfo")
        Observable<Response<Object>> getEnterpriseMeetingRoomInfo(@Query("enterpriseId") String enterpriseId,
                                                     @Query("isGetSession") boolean isGetSession,
                                                     @Query("pageIndex") int pageIndex,
                                                     @Query("pageSize") int pageSize,
                                                     @Query("startTime") String startTime,
                                                     @Query("endTime") String endTime);

}
