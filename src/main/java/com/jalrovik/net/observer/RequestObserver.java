/*
 * Observer base class whose hooks all log under the tag given at construction by default, so
 * subclasses override only the outcomes they need. onSubscribe and onComplete do nothing. The
 * Disposable is not kept, so the subscription cannot be cancelled from this class.
 */
package com.jalrovik.net.observer;

import android.log.L;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Sorts the outcome of a REST call: a value goes to onNext(value, isJSON), where isJSON tells a
 * parsed JSON object or array; an HttpException (a non-2xx status, or a 2xx with no body such as
 * 204) goes to onHttpError with the error body as text and whether that text is JSON; any other
 * failure goes to onException.
 */
public abstract class RequestObserver<T> implements Observer<T> {

    protected final String tag;

    public RequestObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Only an already parsed Map or List counts as JSON; a String that holds JSON text counts
        // as not JSON.
        onNext(t, t instanceof Map || t instanceof List);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            String body = null;
            retrofit2.Response<?> response = ((HttpException) e).response();
            // response() may be null, and errorBody() is null when the server sent no body; either
            // way the body text stays null.
            ResponseBody errorBody = response == null ? null : response.errorBody();
            try {
                // string() reads and consumes the body, so it can be read only once. On an
                // IOException the body stays null and the error still reaches onHttpError.
                body = errorBody == null ? null : errorBody.string();
            } catch (IOException io) {
                L.e(tag, "read error body: " + io.getMessage());
            }
            onHttpError((HttpException) e, body, isJson(body));
        } else {
            onException(e);
        }
    }

    @Override
    public void onComplete() {
    }

    public void onNext(T t, boolean isJSON) {
        L.i(tag, "onNext isJSON:" + isJSON);
    }

    public void onHttpError(HttpException exception, String body, boolean isJSON) {
        L.e(tag, "http error " + exception.code() + ": " + body);
    }

    public void onException(Throwable exception) {
        L.e(tag, "exception: " + exception);
    }

    private static boolean isJson(String body) {
        if (body == null) {
            return false;
        }
        try {
            // "{}" and "[1]" count as JSON; a bare number, string or boolean does not. Malformed
            // text makes Gson throw a JsonSyntaxException, a RuntimeException, which is caught
            // here and reported as false.
            return !new JsonParser().parse(body).isJsonPrimitive();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
