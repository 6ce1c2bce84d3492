/*
 * Subscribes a test to an Observable through HttpSubscriber and keeps whichever callback fired in
 * public fields. After call() returns, a test reads value, httpError with errorBody, or exception.
 * Each callback sets done, which ends the wait in call().
 */
package com.valvirex.android.rx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import retrofit2.HttpException;

/**
 * Test helper: subscribes to a call and keeps what reached each callback of HttpSubscriber.
 */
public class Recorder<T> extends HttpSubscriber<T> {

    public T value;
    public boolean isJSON;
    public HttpException httpError;
    public String errorBody;
    public Throwable exception;
    /**
     * Volatile because the callbacks may run on a thread other than the one that polls it in
     * call().
     */
    private volatile boolean done;

    public Recorder() {
        super("test");
    }

    /**
     * Subscribes and waits up to ten seconds, running the main looper for calls that answer on it.
     */
    public static <T> Recorder<T> call(Observable<T> observable) throws InterruptedException {
        Recorder<T> recorder = new Recorder<>();
        observable.subscribe(recorder);
        // At most 1000 rounds of 10 ms, about ten seconds. On timeout it returns anyway, with
        // every result field still unset, so the caller's asserts are what fail.
        for (int i = 0; i < 1000 && !recorder.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Override
    public void onNext(T t, boolean isJSON) {
        value = t;
        this.isJSON = isJSON;
        done = true;
    }

    @Override
    public void onHttpError(HttpException exception, String body, boolean isJSON) {
        httpError = exception;
        errorBody = body;
        this.isJSON = isJSON;
        done = true;
    }

    @Override
    public void onException(Throwable exception) {
        this.exception = exception;
        done = true;
    }
}
