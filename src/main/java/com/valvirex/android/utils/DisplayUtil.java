/*
 * Converts dp to pixels and reads the screen size from display metrics, taken either from the
 * system resources (getDisplayMetrics, density, dip2px) or from a given context.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density, and dp to pixel conversion.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float density() {
        return getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * density() + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
