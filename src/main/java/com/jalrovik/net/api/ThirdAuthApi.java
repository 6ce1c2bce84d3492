/*
 * Retrofit description of the login, registration, password and third-party authorization
 * endpoints; each call yields the raw Response so the caller can check the status itself.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ThirdAuthApi {

    /**
     * encoded = true puts the key into the query string as already encoded.
     */
    @PUT("/login")
    Observable<Response<Object>> loginWithCustomKey(@Query(value = "customizedkey", encoded = true) String key, @Body RequestBody body);

    @PUT("/anonymous/login")
    Observable<Response<Object>> anonymousLogin(@Body RequestBody body);

    @Headers("RestVersion:EMPTY")
    @POST
    Observable<Response<Object>> loginWithUrl(@Url String url, @Body RequestBody body);

    @GET("/verificationCode")
    Observable<Response<Object>> getVerificationCode(@Query("phone") String phone, @Query("verificationCode") String code);

    @GET("/thirdAuth/authorizationUrl")
    @Headers("RestVersion:V1")
    Observable<Response<Object>> getThirdAuthUrl();

    /**
     * thirdPlatform fills one path segment and is percent-encoded, so a slash in it cannot add
     * segments.
     */
    @Headers("RestVersion:V1")
    @POST("/thirdAuth/{thirdPlatform}/login")
    Observable<Response<Object>> thirdPlatformLogin(@Path("thirdPlatform") String thirdPlatform,
                                    @Body RequestBody body);

    @Headers("RestVersion:V1")
    @POST("/thirdAuth/wxapp/login")
    Observable<Response<Object>> wxappLogin(@Body RequestBody body);

    @Headers("RestVersion:V1")
    @POST("/thirdAuth/wxapp/register")
    Observable<Response<Object>> wxappRegister(@Body RequestBody body);

    /**
     * register, resetPassword and changePassword carry no RestVersion header and take their fields
     * only from the body.
     */
    @POST("/register")
    Observable<Response<Object>> register(@Body RequestBody body);

    @PUT("/password/reset")
    Observable<Response<Object>> resetPassword(@Body RequestBody body);

    @PUT("/password")
    Observable<Response<Object>> changePassword(@Body RequestBody body);

}
