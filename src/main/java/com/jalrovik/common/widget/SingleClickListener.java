/*
 * Drops taps that come within 500 ms of the last one passed to onSingleClick; each listener
 * instance keeps its own timer.
 */
package com.jalrovik.common.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a repeated tap within half a second of the last one it handled.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means nothing handled yet, so the first tap always passes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
