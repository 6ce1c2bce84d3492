/*
 * Holds the remote service handle for presenters and exposes the superclass's context as an
 * Activity. getIntent and getActivity return null once the context reference or its target is
 * gone, and they cast the context to Activity, so presenters using them need an Activity context.
 */
package com.valvirex.android.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.remote.IServiceAIDL;
import com.jalrovik.app.base.MvpPresenter;

public abstract class BasePresenter extends MvpPresenter {

    protected IServiceAIDL service;

    public BasePresenter(Context context) {
        super(context);
    }

    public IServiceAIDL getService() {
        return service;
    }

    public void setService(IServiceAIDL service) {
        this.service = service;
    }

    public void clearService() {
        this.service = null;
    }

    public Intent getIntent() {
        if (contextRef != null && contextRef.get() != null) {
            return ((Activity) contextRef.get()).getIntent();
        }
        return null;
    }

    public Activity getActivity() {
        if (contextRef != null && contextRef.get() != null) {
            return (Activity) contextRef.get();
        }
        return null;
    }
}
