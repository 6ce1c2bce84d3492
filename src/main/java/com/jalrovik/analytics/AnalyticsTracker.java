/*
 * Sends named analytics events, bare or with string attributes, straight to MobclickAgent; every
 * overload ends in one of the two MobclickAgent.onEvent calls, and the class keeps no state of its
 * own.
 */
package com.jalrovik.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports user actions as analytics events through umeng. onEvent and trackEvent are the same.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /**
     * An event with one attribute.
     */
    public static void onEvent(Context context, String eventId, String key, String value) {
        // A new map per call, so the one key and value are the only attribute sent; HashMap
        // accepts a null key or value and passes it on as is.
        Map<String, String> attributes = new HashMap<>();
        attributes.put(key, value);
        onEvent(context, eventId, attributes);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> attributes) {
        onEvent(context, eventId, attributes);
    }

    public static void trackEvent(Context context, String eventId, String key, String value) {
        onEvent(context, eventId, key, value);
    }
}
