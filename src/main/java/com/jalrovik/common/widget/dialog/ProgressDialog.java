/*
 * Wait dialog: showDialog or the Builder puts the message on a new instance, and onCreateView
 * shows it or hides the message view. The caller keeps the returned dialog to close it when the
 * work ends, since nothing in this class dismisses it.
 */
package com.jalrovik.common.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A waiting indicator with an optional message.
 */
public class ProgressDialog extends DialogFragment {

    private CharSequence message;

    public static ProgressDialog showDialog(FragmentManager manager, String message, String tag) {
        ProgressDialog dialog = new Builder().setMessage(message).build();
        dialog.show(manager, tag);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog, container, false);
        TextView messageView = (TextView) view.findViewById(R.id.progress_dialog_message);
        messageView.setText(message);
        // Null and empty both hide the message, unlike the title checks in the other dialogs,
        // which hide only on null; setMessage("") gives a dialog with no text.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * build returns the one instance this Builder made, so each Builder yields a single dialog.
     */
    public static class Builder {
        private final ProgressDialog dialog = new ProgressDialog();

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public ProgressDialog build() {
            return dialog;
        }
    }
}
