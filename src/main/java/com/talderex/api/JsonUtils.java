/*
 * Shares one Gson that both parses and writes only @Expose fields, so a model field without the
 * annotation is never filled from JSON.
 */
package com.talderex.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    // Only @Expose fields, so JData's parsed object stays out of AdOpRecord's JSON.
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson getGson() {
        return GSON;
    }
}
