package com.valvirex.android.activity;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. getContext gives the application context to code that has none of its
 * own, such as the preference singletons and the database accessor.
 */
public class MobileApplication extends Application {

    private static MobileApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
