package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommend page shows the app's download address as a QR code once the service is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendDownloadActivityTest {

    @Test
    public void theQrCodeReadsAsTheDownloadAddress() throws Exception {
        AppLauncher.bindNemoAppService();
        RecommendDownloadActivity screen = Robolectric.buildActivity(RecommendDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView qrCode = (ImageView) screen.findViewById(R.id.user_profile_qrcode);
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("http://download.example/APPxiazai.html", text);
    }
}
