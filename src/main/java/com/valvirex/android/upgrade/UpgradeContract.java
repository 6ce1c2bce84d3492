package com.valvirex.android.upgrade;

import android.log.L;

import com.valvirex.android.activity.MobileApplication;

import java.io.File;

/**
 * Where downloaded data is unpacked: the enterprise contacts archive goes to its own directory.
 */
public class UpgradeContract {

    private static final String TAG = "UpgradeContract";

    private static final UpgradeContract INSTANCE = new UpgradeContract();

    private UpgradeContract() {
    }

    public static UpgradeContract getInstance() {
        return INSTANCE;
    }

    public File getContactDir() {
        File dir = new File(MobileApplication.getContext().getFilesDir(), "contact");
        if (!dir.exists() && !dir.mkdirs()) {
            L.w(TAG, "could not make " + dir);
        }
        return dir;
    }

    public void clearContactDir() {
        File[] files = getContactDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                L.w(TAG, "could not delete " + file);
            }
        }
    }
}
