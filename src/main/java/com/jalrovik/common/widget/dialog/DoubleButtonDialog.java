/*
 * The Builder writes title, message, button texts and tag straight into one new dialog instance,
 * onCreateView copies them into the double_button_dialog layout, and each button calls the
 * listener and then dismisses. The static show wraps Builder and show in one call, while
 * show(FragmentActivity) uses the tag the Builder stored.
 */
package com.jalrovik.common.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A question with a primary and a second button; either button tells the listener and closes the
 * dialog. A button without text shows OK or Cancel.
 */
public class DoubleButtonDialog extends DialogFragment {

    public interface OnButtonClickListener {
        void onPrimaryButtonClicked(Button button);

        void onSecondButtonClicked(Button button);
    }

    /** The same listener under the name some callers use. */
    public interface ButtonClickListener extends OnButtonClickListener {
    }

    /**
     * Read only in onCreateView; a null title hides the title view and a null button text leaves
     * the layout's own label.
     */
    private CharSequence title;
    private CharSequence content;
    private CharSequence primaryButtonText;
    private CharSequence secondButtonText;
    /**
     * Used only by show(FragmentActivity); the static show takes its tag as a parameter instead.
     */
    private String dialogTag;
    private OnButtonClickListener listener;

    /**
     * Title and button texts come in as String; use the Builder for a styled CharSequence message.
     * The returned dialog lets the caller dismiss it later.
     */
    public static DoubleButtonDialog show(FragmentManager manager, String title, String content,
            String primaryButtonText, String secondButtonText, OnButtonClickListener listener, String tag) {
        DoubleButtonDialog dialog = new Builder().setTitle(title).setContent(content)
                .setPrimaryButtonText(primaryButtonText).setSecondButtonText(secondButtonText).build();
        dialog.setOnButtonClickListener(listener);
        dialog.show(manager, tag);
        return dialog;
    }

    /**
     * The click lambdas read this field when tapped, so it can still be set after show, up to the
     * first tap.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog under the tag given to the builder.
     */
    public void show(FragmentActivity activity) {
        // Without setTag on the Builder, dialogTag is null and the dialog is added with no tag.
        show(activity.getSupportFragmentManager(), dialogTag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, since the layout has its own title view;
        // theme 0 lets DialogFragment pick the theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.double_button_dialog, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.double_button_dialog_title);
        TextView messageView = (TextView) view.findViewById(R.id.double_button_dialog_message);
        final Button primaryButton = (Button) view.findViewById(R.id.double_button_dialog_primary);
        final Button secondButton = (Button) view.findViewById(R.id.double_button_dialog_second);
        titleView.setText(title);
        // Only null hides it; an empty title keeps an empty, visible title view.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageView.setText(content);
        if (primaryButtonText != null) {
            primaryButton.setText(primaryButtonText);
        }
        if (secondButtonText != null) {
            secondButton.setText(secondButtonText);
        }
        // The listener runs while the dialog is still showing, then the dialog closes;
        // dismissAllowingStateLoss avoids an exception when the activity has already saved its
        // state.
        primaryButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrimaryButtonClicked(primaryButton);
            }
            dismissAllowingStateLoss();
        });
        secondButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSecondButtonClicked(secondButton);
            }
            dismissAllowingStateLoss();
        });
        return view;
    }

    /**
     * Holds exactly one dialog, and build returns that same object, so setters called after build
     * still change the dialog already handed out.
     */
    public static class Builder {
        private final DoubleButtonDialog dialog = new DoubleButtonDialog();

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

        public Builder setPrimaryButtonText(String text) {
            dialog.primaryButtonText = text;
            return this;
        }

        public Builder setSecondButtonText(String text) {
            dialog.secondButtonText = text;
            return this;
        }

        public Builder setTag(String tag) {
            dialog.dialogTag = tag;
            return this;
        }

        public DoubleButtonDialog build() {
            return dialog;
        }
    }
}
