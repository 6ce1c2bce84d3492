/*
 * Shrinks its own window in onCreate to one pixel pinned at the top-left corner; any touch it
 * receives finishes it.
 */
package com.valvirex.android.activity.business.apsharescreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel screen the screen share leaves in front while it runs in the background, so the
 * app stays a foreground app. The share screen removes it when it ends; a touch closes it too.
 */
public class AliveFontActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Gravity START | TOP makes x and y offsets from the top-left corner, so 0, 0 puts the
        // pixel in the corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true to take the event.
        finish();
        return true;
    }
}
