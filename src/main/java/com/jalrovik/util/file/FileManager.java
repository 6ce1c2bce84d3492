/*
 * Resolves the app's folders and creates them when missing.
 */
package com.jalrovik.util.file;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class FileManager {

    private FileManager() {
    }

    /**
     * The folder for downloaded install packages, made when missing.
     */
    public static File getInstallPackageDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // then used instead.
        File dir = new File(base != null ? base : context.getFilesDir(), "apk");
        // mkdirs() returns false when the folder already exists, and the result is not checked.
        dir.mkdirs();
        return dir;
    }
}
