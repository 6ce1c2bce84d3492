/*
 * builderWeb builds a full-window, untitled Dialog that holds a FrameLayout with a WebView and a
 * close icon above it; the other methods act on those views. builderWeb must come first: until
 * then dialog, webView and closeButton are null, so the setters, loadUrl and show throw
 * NullPointerException.
 */
package com.valvirex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A dialog that shows a questionnaire web page, with a close button in its top right corner.
 * builderWeb() makes the dialog; the setters return the dialog so calls can be chained.
 */
public class QuestionAlertDialog {

    private final Context context;
    private Dialog dialog;
    private WebView webView;
    private ImageView closeButton;

    public QuestionAlertDialog(Context context) {
        this.context = context;
    }

    public QuestionAlertDialog builderWeb() {
        FrameLayout root = new FrameLayout(context);
        webView = new WebView(context);
        // JavaScript is turned on for whatever page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView rather than in a browser app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Added after the WebView, so it draws over the page in the top end corner.
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Back and outside touches do not close it; it closes only through dismiss, for example
        // from the listener given to setCloseButton.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Set after setContentView so the window fills the screen width and height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return this;
    }

    public QuestionAlertDialog setCloseButton(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        return this;
    }

    public QuestionAlertDialog loadUrl(String url) {
        webView.loadUrl(url);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before builderWeb or when the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
