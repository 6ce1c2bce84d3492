/*
 * Stores the service handed over on connection and gives empty lifecycle hooks for subclasses to
 * override.
 */
package com.valvirex.android.call.presenter;

import app.remote.IServiceAIDL;

/**
 * A presenter of the call screen: it talks to the app service once its screen has bound it, and
 * follows the screen's life.
 */
public abstract class BasePresenter {

    /**
     * Null until onServiceConnected runs, so subclasses must check it before use.
     */
    protected IServiceAIDL service;

    public void onServiceConnected(IServiceAIDL service) {
        this.service = service;
    }

    public IServiceAIDL getService() {
        return service;
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }
}
