/*
 * Static helpers that write a Bitmap to disk and cut a centred square out of it.
 */
package com.jalrovik.util.image;

import android.graphics.Bitmap;
import android.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and crops pictures.
 */
public final class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    /**
     * Writes the picture as PNG; false when it could not be written.
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. compress() returns false when
            // encoding fails, and an IOException from opening or closing the file is logged and
            // also returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            L.e(TAG, "save " + file + " failed", e);
            return false;
        }
    }

    /**
     * The largest square from the middle of the picture.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 400x300 picture, size is 300, x is 50 and y is 0. With an odd difference, such as
        // 401x300, x is still 50 and the extra column is dropped on the right.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }
}
