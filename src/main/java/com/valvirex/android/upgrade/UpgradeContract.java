package com.valvirex.android.upgrade;

import com.valvirex.android.activity.MobileApplication;

import java.io.File;

/**
 * The directory in the app's files where the enterprise contact archive is unpacked.
 */
public class UpgradeContract {

    private static UpgradeContract instance;

    public static synchronized UpgradeContract getInstance() {
        if (instance == null) {
            instance = new UpgradeContract();
        }
        return instance;
    }

    public File getContactDir() {
        File dir = new File(MobileApplication.getContext().getFilesDir(), "contact");
        dir.mkdirs();
        return dir;
    }

    public void clearContactDir() {
        delete(getContactDir());
        getContactDir();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
