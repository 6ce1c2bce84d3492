package android.utils;

import android.graphics.Bitmap;

/**
 * Shrinks a picture to fit a box, keeping its proportions.
 */
public final class BitmapScaleUtils {

    private BitmapScaleUtils() {
    }

    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
