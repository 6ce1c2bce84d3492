/*
 * Lets an RxJava request report to a ThreadedHandler through one reusable Message, so each
 * subclass fills in only what its own success needs.
 */
package com.valvirex.android.rx;

import android.os.Message;
import android.utils.ThreadedHandler;

import com.jalrovik.net.observer.RequestObserver;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.util.JsonUtils;

import retrofit2.HttpException;

/**
 * A RequestObserver that can answer a handler: built with a handler and a message code, its
 * getMessage() carries that code; an HTTP error is sent with the status as arg1 and, for a JSON
 * body, the RestMessage it holds as obj (else the body text); any other failure is sent with the
 * Throwable as obj. The value of onNext is left to the caller, who fills and sends getMessage().
 */
public class HttpSubscriber<T> extends RequestObserver<T> {

    private final ThreadedHandler handler;

    private final int what;

    /**
     * Created on first use and never replaced, so every step below writes to the same message.
     */
    private Message message;

    public HttpSubscriber(String tag) {
        this(null, tag, 0);
    }

    public HttpSubscriber(ThreadedHandler handler, String tag, int what) {
        super(tag);
        this.handler = handler;
        this.what = what;
    }

    public Message getMessage() {
        if (message == null) {
            message = Message.obtain();
            message.what = what;
        }
        return message;
    }

    @Override
    public void onHttpError(HttpException exception, String body, boolean isJSON) {
        super.onHttpError(exception, body, isJSON);
        // Without a handler, as with the tag-only constructor, failures go only to the superclass.
        if (handler != null) {
            getMessage().arg1 = exception.code();
            getMessage().obj = isJSON ? JsonUtils.fromJson(body, RestMessage.class) : body;
            handler.sendMessage(getMessage());
        }
    }

    @Override
    public void onException(Throwable exception) {
        super.onException(exception);
        if (handler != null) {
            // arg1 is not set here, so it stays 0 on a fresh message; that is how screens tell an
            // exception from an HTTP error, which carries its status.
            getMessage().obj = exception;
            handler.sendMessage(getMessage());
        }
    }
}
