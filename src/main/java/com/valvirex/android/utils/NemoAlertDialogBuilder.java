/*
 * An AlertDialog.Builder whose dialogs take the given theme resource and nothing else.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog builder in the app's dialog theme.
 */
public class NemoAlertDialogBuilder extends AlertDialog.Builder {

    public NemoAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
