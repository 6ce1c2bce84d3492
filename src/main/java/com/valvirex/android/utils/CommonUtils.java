/*
 * Stateless static helpers for activities and media. The serial comes from DeviceInfoUtils,
 * cropping launches the system crop intent for a result, gallery writes go through MediaStore, and
 * toConformBitmap draws one bitmap over a mutable copy of another.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.log.L;
import android.net.Uri;
import android.provider.MediaStore;
import android.utils.DeviceInfoUtils;

/**
 * Device serial, photo cropping and gallery writing.
 */
public final class CommonUtils {

    /** The request code under which the cropped photo comes back. */
    private static final int REQUEST_CROP = 3;
    /**
     * Output width and height in pixels; with aspectX and aspectY both 1, the crop is square.
     */
    private static final int CROP_SIZE = 300;

    private CommonUtils() {
    }

    /**
     * The serial the server knows this device by.
     */
    public static String getSerialNumber(Context context) {
        return DeviceInfoUtils.getDeviceId(context);
    }

    /**
     * Asks the system cropper for a square crop of the photo; the bitmap comes back as the "data"
     * extra of request 3. The source (gallery or camera) is only logged.
     */
    public static void cropJpeg(Activity activity, Uri uri, String source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the cropping app read a content uri it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // return-data asks for the bitmap inside the result intent instead of a file.
        intent.putExtra("return-data", true);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            L.e("no cropper for " + source, e);
        }
    }

    /**
     * Saves the picture to the gallery and returns its content URI, or null when it could not be
     * saved.
     */
    public static String writeBitmapToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // insertImage returns the new image's URI as a string, or null on failure; the current
        // millis keep titles distinct.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "capture_" + System.currentTimeMillis(), null);
    }

    /**
     * A copy of the background with the mark drawn on it: in the middle when centered, else in the
     * bottom right corner.
     */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap mark, boolean centered) {
        // copy with mutable set to true gives a new bitmap that Canvas can draw on, so the
        // background itself stays unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // For example, a 1000x800 background and a 200x100 mark place the mark at (400, 350) when
        // centered and at (800, 700) otherwise.
        float left = centered ? (result.getWidth() - mark.getWidth()) / 2f : result.getWidth() - mark.getWidth();
        float top = centered ? (result.getHeight() - mark.getHeight()) / 2f : result.getHeight() - mark.getHeight();
        canvas.drawBitmap(mark, left, top, null);
        return result;
    }
}
