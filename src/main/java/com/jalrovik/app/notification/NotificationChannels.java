/*
 * Hands out the one channel id the app posts with, and on Android 8 or later makes sure that
 * channel exists first, creating it with low importance and a localized name on the first call;
 * earlier versions have no channels, so only the id is returned.
 */
package com.jalrovik.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;

/**
 * The app's notification channel, made on first use from Android 8 on.
 */
public final class NotificationChannels {

    private static final String CHANNEL_ID = "app_default";

    private NotificationChannels() {
    }

    public static String getChannelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MobileApplication.getContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Looked up first so later calls do not create it again.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channels_default), NotificationManager.IMPORTANCE_LOW));
            }
        }
        return CHANNEL_ID;
    }
}
