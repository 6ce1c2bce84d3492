/*
 * The static show stores the title and listener on a new fragment and makes it non-cancelable, so
 * back and outside taps do nothing and the button and close icon are the only ways out.
 * onCreateView fills the title and wires both controls, each closing the dialog before it notifies
 * the listener.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Asks for a password: the button hands the typed text to the listener, the close icon gives up.
 * Either closes the dialog.
 */
public class PasswordDialog extends DialogFragment {

    public interface PasswordListener {
        void onCloseClicked(ImageView view);

        void onPassword(String password);
    }

    /**
     * Set only by show; a null title leaves the title view empty but visible.
     */
    private CharSequence title;
    private PasswordListener listener;

    public static PasswordDialog show(FragmentManager manager, String title, PasswordListener listener,
            String tag) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.title = title;
        dialog.listener = listener;
        dialog.setCancelable(false);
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
        View view = inflater.inflate(R.layout.password_dialog, container, false);
        ((TextView) view.findViewById(R.id.password_dialog_title)).setText(title);
        final EditText input = (EditText) view.findViewById(R.id.password_dialog_input);
        Button button = (Button) view.findViewById(R.id.password_dialog_button);
        final ImageView closeView = (ImageView) view.findViewById(R.id.password_dialog_close);
        // Dismissal comes before the callback here, the reverse of DoubleButtonDialog. The text is
        // read at tap time and may be empty; no length or format check is made.
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onPassword(input.getText().toString());
            }
        });
        // With no listener both controls still close the dialog, and the typed text is then lost.
        closeView.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onCloseClicked(closeView);
            }
        });
        return view;
    }
}
