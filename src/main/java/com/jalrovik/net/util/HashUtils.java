/*
 * Static helpers that turn objects into JSON request bodies and text into MD5 hex strings.
 */
package com.jalrovik.net.util;

import com.valvirex.util.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.RequestBody;

/**
 * Request bodies and hashes for the REST layer.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The object as a JSON request body.
     */
    public static RequestBody toRequestBody(Object params) {
        // The type comes from MediaTypes.json() and the text from JsonUtils, so every body built
        // here has the same content type.
        return RequestBody.create(MediaTypes.json(), JsonUtils.toJson(params));
    }

    /**
     * The MD5 of the text as lower-case hex.
     */
    public static String hash(String text) {
        try {
            // Encoding as UTF-8 makes the same text give the same hash on every device. Null text
            // throws a NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" pads each byte to two digits, for example 0x0a to "0a", so the result
                // always has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch turns an unexpected checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
