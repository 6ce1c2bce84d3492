/*
 * Turns files into URIs that other apps can open and checks a file against an expected MD5 digest.
 */
package com.jalrovik.util.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File URIs other apps may open, and checksums.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A content URI through the app's FileProvider (authority: package + ".fileprovider") from
     * Android 7 on, a file URI before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // an IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * True when the file exists and its MD5 is the given one (in either letter case).
     */
    public static boolean isValidateFile(String md5, String path) {
        // Returns false without reading anything when the digest is missing or empty, or when the
        // path is not an existing regular file.
        if (md5 == null || md5.isEmpty() || path == null || !new File(path).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so a large package is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read failure also returns false, so the caller cannot tell it apart from a digest
            // mismatch.
            return false;
        }
    }
}
