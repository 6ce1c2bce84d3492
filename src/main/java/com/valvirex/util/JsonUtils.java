/*
 * Static wrappers over one Gson shared by every caller and thread, which Gson supports without
 * locking.
 */
package com.valvirex.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from objects, over one shared Gson.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Private, so the class cannot be instantiated.
     */
    private JsonUtils() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * A Class cannot carry a generic element type, so pass a Type here, for example one from a
     * Gson TypeToken of List<RosterElement>.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
