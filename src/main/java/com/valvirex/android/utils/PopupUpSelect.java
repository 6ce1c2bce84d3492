/*
 * Parses each entry into a label and an int value, then builds and shows a list dialog from within
 * the constructor; a tap passes the matching value to the listener.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a list of choices at once. Each entry is "label::value"; picking one hands its value to
 * the listener.
 */
public class PopupUpSelect {

    public interface OnSelectListener {
        void onSelect(int value);
    }

    public PopupUpSelect(Activity activity, String[] entries, final OnSelectListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        String[] labels = new String[entries.length];
        final int[] values = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // lastIndexOf lets a label contain "::" itself: "A::B::3" gives label "A::B" and value
            // 3.
            int separator = entries[i].lastIndexOf("::");
            labels[i] = separator < 0 ? entries[i] : entries[i].substring(0, separator);
            // Without a separator the value is the entry's index; text after the separator that is
            // not an int throws NumberFormatException, and then no dialog is shown.
            values[i] = separator < 0 ? i : Integer.parseInt(entries[i].substring(separator + 2));
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> listener.onSelect(values[which]))
                .setOnDismissListener(dismissListener)
                .show();
    }
}
