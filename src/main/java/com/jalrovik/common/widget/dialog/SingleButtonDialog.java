/*
 * The Builder writes its options straight into one new instance; onCreateDialog applies
 * outside-touch cancelling to the platform Dialog, and onCreateView fills the single_button_dialog
 * layout and wires the button and close icon. With a listener set, neither control dismisses on
 * its own, so the listener must call dismiss or the dialog stays open.
 */
package com.jalrovik.common.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * An alert with a title, a message, one button and an optional close icon. Without a listener
 * the button and the icon close the dialog; with one, the listener decides.
 */
public class SingleButtonDialog extends DialogFragment {

    /**
     * Each callback gets the tapped view and nothing dismisses afterwards; an implementation that
     * wants the dialog gone calls dismiss on the returned dialog.
     */
    public interface ButtonListener {
        void onButtonClicked(Button button);

        void onCloseClicked(ImageView imageView);
    }

    /** The same listener under the name some callers use. */
    public interface OnDialogCallback extends ButtonListener {
    }

    /** The same listener under the name some callers use. */
    public interface OnButtonClickListener extends ButtonListener {
    }

    /**
     * Defaults: message shown, close icon hidden, outside tap cancels; a null title hides the
     * title view and a null button text keeps the layout's label.
     */
    private CharSequence title;
    private CharSequence content;
    private CharSequence buttonText;
    private boolean messageVisible = true;
    private boolean showClose;
    /**
     * Read only in onCreateDialog, so a change after the dialog is created has no effect.
     */
    private boolean canceledOnTouchOutside = true;
    private ButtonListener listener;

    /**
     * Everything not passed keeps the Builder default: cancelable, closed by an outside tap, no
     * close icon.
     */
    public static SingleButtonDialog show(FragmentManager manager, String title, String content,
            String buttonText, ButtonListener listener, String tag) {
        SingleButtonDialog dialog = new Builder().setTitle(title).setContent(content)
                .setButtonText(buttonText).setListener(listener).build();
        dialog.show(manager, tag);
        return dialog;
    }

    /**
     * Same result as show under another name.
     */
    public static SingleButtonDialog showDialog(FragmentManager manager, String title, String content,
            String buttonText, ButtonListener listener, String tag) {
        return show(manager, title, content, buttonText, listener, tag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The flag belongs to the Dialog object, so it is applied here, where that object is
        // built.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_button_dialog, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.single_button_dialog_title);
        TextView messageView = (TextView) view.findViewById(R.id.single_button_dialog_message);
        final Button button = (Button) view.findViewById(R.id.single_button_dialog_button);
        final ImageView closeView = (ImageView) view.findViewById(R.id.single_button_dialog_close);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageView.setText(content);
        // Hidden only through setMessageVisible(false); with the default, a null message still
        // leaves an empty, visible message view.
        messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
        if (buttonText != null) {
            button.setText(buttonText);
        }
        closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // dismissAllowingStateLoss lets the close happen even after the activity has saved its
        // state.
        button.setOnClickListener(v -> {
            if (listener == null) {
                dismissAllowingStateLoss();
            } else {
                listener.onButtonClicked(button);
            }
        });
        closeView.setOnClickListener(v -> {
            if (listener == null) {
                dismissAllowingStateLoss();
            } else {
                listener.onCloseClicked(closeView);
            }
        });
        return view;
    }

    public static class Builder {
        private final SingleButtonDialog dialog = new SingleButtonDialog();
        /**
         * Kept on the Builder and applied by build through DialogFragment.setCancelable; false
         * stops the back key from closing the dialog.
         */
        private boolean cancelable = true;

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            dialog.content = content;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            return setContent(message);
        }

        public Builder setMessageVisible(boolean visible) {
            dialog.messageVisible = visible;
            return this;
        }

        public Builder setButtonText(String text) {
            dialog.buttonText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setShowClose(boolean show) {
            dialog.showClose = show;
            return this;
        }

        public Builder setCloseVisible(boolean visible) {
            return setShowClose(visible);
        }

        public Builder setListener(ButtonListener listener) {
            dialog.listener = listener;
            return this;
        }

        /**
         * setCallback and setOnButtonClickListener are other names for setListener; the last call
         * of any of them wins.
         */
        public Builder setCallback(ButtonListener callback) {
            return setListener(callback);
        }

        public Builder setOnButtonClickListener(ButtonListener listener) {
            return setListener(listener);
        }

        /**
         * Returns the Builder's single instance, so calling build twice gives the same dialog.
         */
        public SingleButtonDialog build() {
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
