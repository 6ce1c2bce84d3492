/*
 * Stores the caller's context for subclasses and, when interceptors are given, registers them with
 * ServiceFactory, whose shared client is then rebuilt for every service created afterwards; the
 * one-argument constructor registers nothing.
 */
package com.jalrovik.net.base;

import android.content.Context;

import com.jalrovik.net.api.ServiceFactory;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Base of the REST clients: keeps the context and hands the client's interceptors, if any, to
 * the shared OkHttpClient of ServiceFactory.
 */
public class BaseApiService {

    protected Context context;

    public BaseApiService(Context context) {
        this(context, null);
    }

    public BaseApiService(Context context, List<Interceptor> interceptors) {
        this.context = context;
        if (interceptors != null) {
            ServiceFactory.addInterceptors(interceptors);
        }
    }
}
