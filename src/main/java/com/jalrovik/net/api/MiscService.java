/*
 * Declares standalone Retrofit endpoints, each returning a cold Observable of the raw Response, so
 * nothing is sent until subscription.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Response;

public interface MiscService {

    /**
     * Retrofit percent-encodes both values, since neither is marked encoded.
     */
    @GET("/verificationCode")
    Observable<Response<Object>> getVerificationCode(@Query(value = "phone") String phone,
                                     @Query(value = "verificationCode") String verificationCode);

    /**
     * Hits the same endpoint as getVerificationCode, but the map values go out unescaped because
     * encoded is true, and a null value is rejected.
     */
    @GET("/verificationCode")
    Observable<Response<Object>> getVerificationCodeByMap(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * Adds the header HostName: LOG to this request only.
     */
    @POST("/eventReport")
    @Headers(value = "HostName:LOG")
    Observable<Response<Object>> postEventReport(@Body RequestBody body);

    @GET("/device/{deviceId}/tmpkey")
    Observable<Response<Object>> getDeviceTmpKey(@Path(value = "deviceId") String deviceId);

    @PUT("/networktopology")
    Observable<Response<Object>> putNetworkTopology(@Body RequestBody body);

    /**
     * conferenceNumber goes out unescaped.
     */
    @GET("/page/client/shareConference/info")
    Observable<Response<Object>> getShareConferenceInfo(@Query(value = "conferenceNumber", encoded = true) String conferenceNumber);

    /**
     * Nine query parameters on a GET. The two long values go out as decimal text, and Retrofit
     * leaves out any String parameter passed as null.
     */
    @GET("/debugLogUpload")
    Observable<Response<Object>> uploadDebugLog(@Query(value = "subject") String subject,
                                     @Query(value = "dataType") String dataType,
                                     @Query(value = "deviceType") String deviceType,
                                     @Query(value = "userId") long userId,
                                     @Query(value = "account") String account,
                                     @Query(value = "number") String number,
                                     @Query(value = "userDisplayName") String userDisplayName,
                                     @Query(value = "deviceId") long deviceId,
                                     @Query(value = "deviceDisplayName") String deviceDisplayName);

}
