/*
 * Holds a promotion layer's time window, read flag and image. Fields have only getters, so a value
 * that is never filled stays 0, false or null.
 */
package com.valvirex.android.rest.model;

/**
 * A promotion layer shown over the main screen.
 */
public class LayerOperation {

    private long startTime;

    private long expireTime;

    private boolean hasRead;

    private String image1;

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public String getImage1() {
        return image1;
    }
}
