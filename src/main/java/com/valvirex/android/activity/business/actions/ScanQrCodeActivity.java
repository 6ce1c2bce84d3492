/*
 * Two inputs feed one handler. The confirm button passes the typed text; a picture picked through
 * ACTION_GET_CONTENT comes back in onActivityResult, is decoded, and its text is passed on.
 * onScanned then picks one of three outcomes and always closes this screen.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a QR code. This client has no camera preview: the code is read from a picture in the
 * gallery (zxing), or its text is typed. A screen that asked for a result gets it as
 * "scanResult" with result code 2; otherwise a link opens, and any other code is a device's
 * number, which is bound to an enterprise (the guide's flag is handed on).
 */
public class ScanQrCodeActivity extends BaseMobileActivity {

    private static final String TAG = "ScanQrCodeActivity";
    /**
     * Request code for the picture pick, matched in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * Result code for a caller that wanted the text. It is 2, not RESULT_OK (-1), so the caller
     * must check for 2.
     */
    private static final int RESULT_SCANNED = 2;

    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.menu_scan);
        contentInput = findViewById(R.id.scan_qr_code_content);
        findViewById(R.id.scan_qr_code_confirm).setOnClickListener(v -> onScanned(contentInput.getText().toString().trim()));
        findViewById(R.id.scan_qr_code_album).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything else, such as a cancelled pick or a result for another request, is ignored and
        // the screen stays open.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String content = decode(data.getData());
            if (content == null) {
                ToastUtils.show(this, R.string.scan_qr_code_not_found);
            } else {
                onScanned(content);
            }
        }
    }

    /**
     * The text of the QR code in the picture, or null when it holds none.
     */
    private String decode(Uri picture) {
        // Try-with-resources closes the stream whether decoding succeeds or fails.
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            // A file that is not an image decodes to null, which ends here as "no code".
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // zxing takes the pixels as ARGB ints in rows of width, so the array holds width *
            // height of them; a 1080 by 1920 picture needs 2,073,600 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // MultiFormatReader tries all its formats. When none matches it throws
            // NotFoundException, which is caught below like a read failure.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (IOException | NotFoundException e) {
            L.e(TAG, "no QR code read", e);
            return null;
        }
    }

    private void onScanned(String content) {
        // Covers both an empty typed field and an empty decoded text.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.scan_qr_code_not_found);
            return;
        }
        // getCallingActivity is non-null only when this screen was started for a result, and that
        // caller then gets the text whatever it looks like.
        if (getCallingActivity() != null) {
            setResult(RESULT_SCANNED, new Intent().putExtra("scanResult", content));
        } else if (content.startsWith("http://") || content.startsWith("https://")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
        } else {
            Intent intent = new Intent(this, CreateEnterpriseActivity.class);
            intent.putExtra(CreateEnterpriseActivity.EXTRA_FROM, CreateEnterpriseActivity.EXTRA_NC20);
            intent.putExtra(CreateEnterpriseActivity.EXTRA_NC20_DEVICE_ID, content);
            // The guide flag is copied as it is, and is null when this screen was opened without
            // it.
            intent.putExtra("flag_intent_guide_from", getIntent().getStringExtra("flag_intent_guide_from"));
            startActivity(intent);
        }
        // Every outcome ends the screen, so a second scan needs a new launch.
        finish();
    }
}
