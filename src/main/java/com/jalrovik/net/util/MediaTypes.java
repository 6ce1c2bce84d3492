/*
 * Holds one JSON media type, parsed once at class load and shared by every body built through
 * json().
 */
package com.jalrovik.net.util;

import okhttp3.MediaType;

/**
 * Content types of the REST bodies.
 */
public final class MediaTypes {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private MediaTypes() {
    }

    public static MediaType json() {
        return JSON;
    }
}
