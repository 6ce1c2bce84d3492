/*
 * RxJava mapper that turns a Retrofit Response into its body, throwing HttpException so the error
 * travels down the Observable.
 */
package com.jalrovik.net.api;

import io.reactivex.functions.Function;

import retrofit2.HttpException;
import retrofit2.Response;

class ResponseUnwrapFunction<T> implements Function {

    @Override
    public Object apply(Object o) throws Exception {
        return unwrap((Response<T>) o);
    }

    public T unwrap(Response<T> response) {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // A 2xx reply without usable content, such as 204, also fails.
        if (response.body() == null || response.code() == 204) {
            throw new HttpException(response);
        }
        return response.body();
    }
}
