/*
 * Declares generic Retrofit calls whose target comes from a @Url argument, which replaces the base
 * URL when absolute and is resolved against it when relative.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.Response;

/**
 * Public, unlike ContactService and NemoService, so code outside this package can call it.
 */
public interface UrlService {

    @GET
    Observable<Response<Object>> getRaw(@Url String url);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> getRawStream(@Url String fullpath);

    @GET
    Observable<Response<ResponseBody>> downloadRaw(@Url String url);

    @POST
    Observable<Response<Object>> postRaw(@Url String url, @Body RequestBody body);

    @PUT
    Observable<Response<Object>> putRaw(@Url String url, @Body RequestBody body);

    // DELETE carrying a request body
    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<Object>> deleteRaw(@Url String url, @Body RequestBody body);

    /**
     * Returns ResponseBody without the Response wrapper and always sends RestVersion:EMPTY.
     */
    @Headers("RestVersion:EMPTY")
    @GET
    Observable<ResponseBody> getRawEmpty(@Url String url);
}
