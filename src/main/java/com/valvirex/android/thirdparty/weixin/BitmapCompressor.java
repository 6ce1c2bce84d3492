/*
 * Encodes the bitmap as JPEG at quality 100, then re-encodes it ten points lower each time the
 * output is still over WXMediaMessage.THUMB_LENGTH_LIMIT, and stops at quality 10 even if it is
 * still too large.
 */
package com.valvirex.android.thirdparty.weixin;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;

/**
 * Turns a share thumbnail into the bytes WeChat takes as thumbData, as a JPEG whose quality is
 * lowered step by step until it fits WeChat's thumbnail limit.
 */
public class BitmapCompressor {

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > WXMediaMessage.THUMB_LENGTH_LIMIT && quality > 10) {
            quality -= 10;
            // reset drops the previous attempt so that the new encoding does not append to it.
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            // Recycling waits until every pass is done because each pass reads the bitmap, and the
            // caller must not use it afterwards.
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
