/*
 * Stand-in for the Sina Weibo share SDK (no registry serves it): a fresh identifier for each
 * shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
