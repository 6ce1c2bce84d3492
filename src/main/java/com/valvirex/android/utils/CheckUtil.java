/*
 * Static checks: isForeground needs a Context that is both an Activity and a LifecycleOwner,
 * isEmpty treats null the same as an empty sequence, and checkPassword matches the whole string
 * against PASSWORD_PATTERN.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

/**
 * Checks on screens and input: whether a screen is in front, and the password rule.
 */
public final class CheckUtil {

    /** A password has 6 to 16 characters, each a letter or a digit. */
    private static final String PASSWORD_PATTERN = "[A-Za-z0-9]{6,16}";

    private CheckUtil() {
    }

    /**
     * True while the given screen, named by its local class name, is resumed.
     */
    public static boolean isForeground(Context context, String localClassName) {
        // Any other Context, such as the Application, counts as not in front.
        if (!(context instanceof Activity) || !(context instanceof LifecycleOwner)) {
            return false;
        }
        Activity activity = (Activity) context;
        // RESUMED is the highest lifecycle state, so isAtLeast holds only while the activity is
        // resumed.
        return activity.getLocalClassName().equals(localClassName)
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean checkPassword(CharSequence password) {
        // matches requires the whole string to fit, so "abc12345!" fails; null gives false.
        return password != null && password.toString().matches(PASSWORD_PATTERN);
    }
}
