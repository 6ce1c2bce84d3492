package android.utils.imagecache;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.valvirex.android.activity.MobileApplication;

/**
 * Loads pictures from the network as bitmaps, through Glide and its caches; the listener hears
 * the picture or the failure.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(String url, RequestListener<Bitmap> listener) {
        Glide.with(MobileApplication.getContext()).asBitmap().load(url).listener(listener).submit();
    }
}
