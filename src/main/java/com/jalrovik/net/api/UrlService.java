package com.jalrovik.net.api;

import io.reactivex.z;

import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import retrofit2.l;

public interface UrlService {

    @GET
    z<l<Object>> getRaw(@Url String url);

    @GET
    z<l<ad>> getRawStream(@Url String fullpath);

    @GET
    z<l<ae>> downloadRaw(@Url String url);

    @POST
    z<l<Object>> postRaw(@Url String url, @Body ac body);

    @PUT
    z<l<Object>> putRaw(@Url String url, @Body ac body);

    // DELETE carrying a request body
    @HTTP(method = "DELETE", hasBody = true)
    z<l<Object>> deleteRaw(@Url String url, @Body ac body);

    /**
     * Returns ae without the l wrapper and always sends RestVersion:EMPTY.
     */
    @Headers("RestVersion:EMPTY")
    @GET
    z<ae> getRawEmpty(@Url String url);
}
