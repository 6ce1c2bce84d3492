/*
 * Wraps RxPermissions requests for the camera, the microphone and other runtime permissions. Some
 * methods pass the single granted result to a callback; others return the Observable for the
 * caller to subscribe to. Each request builds a new RxPermissions on the given activity. Other
 * methods open the system settings pages for notifications and app permissions.
 */
package com.valvirex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * Runtime permissions the app asks for, and the system settings pages for those it was refused.
 */
public final class PermissionUtils {

    public interface PermissionRequestCallback {
        void onResult(boolean granted);
    }

    private PermissionUtils() {
    }

    /**
     * Camera and microphone, without which no meeting works; the callback hears whether both were
     * granted.
     */
    public static void requestMustPermission(FragmentActivity activity, PermissionRequestCallback callback) {
        // RxPermissions emits one Boolean that is true only when every listed permission is
        // granted, so one refusal gives false.
        new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(callback::onResult);
    }

    public static void requestCalendarPermission(FragmentActivity activity, String permission,
            PermissionRequestCallback callback) {
        // permission is whatever permission string the caller passes.
        new RxPermissions(activity).request(permission).subscribe(callback::onResult);
    }

    public static Observable<Boolean> requestCameraPermission(FragmentActivity activity) {
        return requestCameraPermission(activity, false);
    }

    /**
     * The camera, and the microphone as well when asked.
     */
    public static Observable<Boolean> requestCameraPermission(FragmentActivity activity, boolean withAudio) {
        RxPermissions permissions = new RxPermissions(activity);
        // Nothing is asked until the caller subscribes; the single result is true only when all
        // requested permissions are granted.
        return withAudio
                ? permissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                : permissions.request(Manifest.permission.CAMERA);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void skipToNotificationSetting(Activity activity) {
        // The per-app notification settings page exists from Android O; older versions fall back
        // to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
        } else {
            gotoPermissionSettings(activity);
        }
    }

    /**
     * The app's page in the system settings, where its permissions are switched.
     */
    public static void gotoPermissionSettings(Activity activity) {
        // The package: URI points the settings screen at this app's details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
