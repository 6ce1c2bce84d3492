/*
 * Built empty, then given its service, operation and listener through setters. showDialog builds
 * the views and the Dialog anew on each call and wires the two buttons. Glide loads the image into
 * its view asynchronously, so the layer can appear before the picture does. Every report goes
 * through reportAction, which does nothing without a service.
 */
package com.valvirex.android.activity.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvirex.android.rest.model.LayerOperation;

import android.log.L;
import app.remote.IServiceAIDL;

/**
 * The promotion layer over the main screen: the operation's image with a close button. A tap on
 * the image tells the listener to go to the operation (onGoAway), the close button that the layer
 * went away (onDisappear); either closes the layer. Showing, tapping and closing are reported to the
 * service as user actions.
 */
public class LayerOperationPromptDialog {

    private static final String TAG = "LayerOperationPromptDialog";

    public interface ActionListener {
        void onGoAway();

        void onDisappear();
    }

    /**
     * The host activity; the dialog and all its views are made in its context.
     */
    private final Activity activity;
    private IServiceAIDL serviceAIDL;
    private LayerOperation layerOperation;
    private ActionListener actionListener;
    /**
     * The last dialog built; it is used to refuse a second showDialog while it is showing, and the
     * click handlers dismiss it.
     */
    private Dialog dialog;

    public LayerOperationPromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void setServiceAIDL(IServiceAIDL serviceAIDL) {
        this.serviceAIDL = serviceAIDL;
    }

    public void setLayerOperation(LayerOperation layerOperation) {
        this.layerOperation = layerOperation;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showDialog(String imageUrl) {
        // Returns without showing when there is no activity, when it is finishing, or when a layer
        // is already up, so two layers never stack.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        FrameLayout root = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Glide.with(activity).load(imageUrl).into(image);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Touches outside do not close the layer. The back key still cancels a Dialog by default,
        // and that path reports nothing and calls no listener.
        dialog.setCanceledOnTouchOutside(false);
        image.setOnClickListener(v -> {
            // The click is reported first, then the layer is closed, then the listener runs.
            reportAction("layer_operation_click");
            dialog.dismiss();
            if (actionListener != null) {
                actionListener.onGoAway();
            }
        });
        close.setOnClickListener(v -> {
            reportAction("layer_operation_close");
            dialog.dismiss();
            if (actionListener != null) {
                actionListener.onDisappear();
            }
        });
        dialog.show();
        // "layer_operation_show" is reported after show(), once for each layer shown.
        reportAction("layer_operation_show");
    }

    private void reportAction(String action) {
        if (serviceAIDL == null) {
            return;
        }
        // A RemoteException is logged with the action name and dropped; the user sees nothing.
        try {
            serviceAIDL.reportUserAction(action);
        } catch (RemoteException e) {
            L.e(TAG, "report " + action, e);
        }
    }
}
