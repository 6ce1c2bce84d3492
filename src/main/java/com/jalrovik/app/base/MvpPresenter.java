/*
 * Keeps the context and the bound view only through weak references, so either may read as null;
 * bindView replaces any earlier view, and unbindView, which BaseMvpActivity.onDestroy calls,
 * clears the reference entirely.
 */
package com.jalrovik.app.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * A presenter that holds its context and its view weakly, so it never keeps a closed screen.
 */
public abstract class MvpPresenter {

    protected WeakReference<Context> contextRef;

    protected WeakReference<BaseView> viewRef;

    public MvpPresenter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void bindView(BaseView view) {
        viewRef = new WeakReference<>(view);
    }

    protected void unbindView() {
        viewRef = null;
    }
}
