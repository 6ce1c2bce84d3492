/*
 * Keeps one process-wide flag in a static field. It starts false in each new process and is never
 * saved, so it resets on restart.
 */
package com.valvirex.android.rest.model;

/**
 * What this run of the app has shown the logged-in user.
 */
public class LoginInfoUtil {

    private static boolean updateBrandGuideShowed;

    public static boolean isUpdateBrandGuideShowed() {
        return updateBrandGuideShowed;
    }

    public static void setUpdateBrandGuideShowed(boolean showed) {
        updateBrandGuideShowed = showed;
    }
}
