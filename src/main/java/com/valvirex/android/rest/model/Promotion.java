/*
 * Holds only whether the promotion was read, which is false until filled.
 */
package com.valvirex.android.rest.model;

/**
 * A promotion message.
 */
public class Promotion {

    private boolean hasRead;

    public boolean isHasRead() {
        return hasRead;
    }
}
