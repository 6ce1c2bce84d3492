/*
 * One static timestamp is shared by every caller and guarded by the class lock, so checks from
 * different screens throttle each other.
 */
package com.jalrovik.common.widget.gridpassword;

import android.os.SystemClock;

/**
 * Tells a second tap that comes too soon after the first, so one action does not run twice.
 */
public final class DoubleClickGuard {

    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime;

    private DoubleClickGuard() {
    }

    /**
     * True when the previous call was less than half a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS;
        // Updated even for rejected taps, so taps 400 ms apart are all rejected after the first.
        lastClickTime = now;
        return fast;
    }
}
