/*
 * Every overload ends in show(Context, String, int), which makes and shows a Toast; the resource
 * forms resolve the string first, and a null context turns any call into a silent no-op.
 */
package com.jalrovik.common.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short or long toast from a text or a string resource. The show, showToast, showText
 * and showRes names all do the same.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // Checked before getString, which needs the context; show(null, id) returns with no toast
        // and no exception.
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    public static void show(Context context, String text, int duration) {
        if (context != null) {
            // duration is passed through unchecked, so callers pass Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showText(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }
}
