/*
 * Displays a saved picture in an AlertDialog and, on the share button, sends its URI to an app the
 * user picks from the system chooser. newInstance both creates and adds the fragment, storing the
 * URI in a plain field that onCreateDialog and share later read.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.valvirex.android.R;

/**
 * Shows a screenshot just saved to the gallery, and offers to share it with another app.
 */
public class NemoCaptureShareDialog extends DialogFragment {

    public static final String TAG = "NemoCaptureShareDialog";

    /**
     * Held only in this field, not in fragment arguments. An instance built by the default
     * constructor has it null, and onCreateDialog then shows just the title and the cancel button.
     */
    private String pictureUri;

    public static NemoCaptureShareDialog newInstance(FragmentManager manager, String pictureUri) {
        NemoCaptureShareDialog dialog = new NemoCaptureShareDialog();
        dialog.pictureUri = pictureUri;
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw. The add is scheduled rather than run at once,
        // so the dialog appears on a later main-loop pass.
        manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NemoDialogStyle)
                .setTitle(R.string.capture_saved)
                .setNegativeButton(R.string.cancel, null);
        // The picture and the share button appear only together, which also keeps share() from
        // ever parsing a null URI.
        if (pictureUri != null) {
            ImageView picture = new ImageView(getActivity());
            // Lets the view adjust its bounds to keep the image's aspect ratio.
            picture.setAdjustViewBounds(true);
            picture.setImageURI(Uri.parse(pictureUri));
            builder.setView(picture);
            builder.setPositiveButton(R.string.label_share, (dialog, which) -> share());
        }
        return builder.create();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pictureUri));
        // Lets the receiving app read a content URI that it holds no permission for on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser makes the user pick a target each time, titled with the same share label as
        // the button.
        startActivity(Intent.createChooser(intent, getString(R.string.label_share)));
    }
}
