/*
 * Application subclass that stores itself in a static field on creation and tracks every activity
 * from creation to destruction through lifecycle callbacks. The static getters return that
 * instance, so they return null before onCreate has run. Analytics start only when one of the
 * permission hooks is called, and only once, because the SDK's own init status is checked first.
 * It can also empty the cache directory.
 */
package com.valvirex.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.log.L;
import android.os.Bundle;

import com.valvirex.android.utils.AlertUtil;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Application. getContext gives the application context to code that has none of its
 * own, such as the preference singletons and the database accessor. It keeps the live screens,
 * so that one kind of screen can be closed from elsewhere.
 */
public class MobileApplication extends Application {

    private static final String TAG = "MobileApplication";

    private static MobileApplication instance;

    /**
     * A copy-on-write list, so removeActivity() can remove entries while iterating without a
     * ConcurrentModificationException, because iteration runs over a snapshot.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below already finds the instance through getContext().
        instance = this;
        AlertUtil.init(this);
        // Only activities created from this point on are tracked.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static MobileApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * Starts what needs the permissions that the first screens ask for: analytics.
     */
    public static void initAfterPermissionGranted(Context context) {
        // Second and later calls skip the init.
        if (!UMConfigure.getInitStatus()) {
            L.i(TAG, "init analytics");
            UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
    }

    public static void onPermissionsGranted(Context context) {
        initAfterPermissionGranted(context);
    }

    public static void onPermissionGranted(Context context) {
        initAfterPermissionGranted(context);
    }

    /**
     * Drops the files the app keeps in its cache directory.
     */
    public void clearCachedData() {
        deleteContents(getCacheDir());
    }

    /**
     * Depth first: a folder's contents are deleted before the folder itself, because File.delete()
     * fails on a folder that is not empty. Each failure is logged and skipped. The top folder
     * passed in is never deleted itself.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                L.w(TAG, "could not delete " + file);
            }
        }
    }

    /**
     * Closes every live screen of the given class.
     */
    public void removeActivity(Class<?> activityClass) {
        // isInstance also matches subclasses. Each match is removed before finish(); the later
        // onActivityDestroyed removes it again, which does nothing.
        for (Activity activity : activities) {
            if (activityClass.isInstance(activity)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // An activity stays in the list until it is destroyed.
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
