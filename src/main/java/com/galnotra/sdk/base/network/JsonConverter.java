/*
 * Turns a reply's org.json object into a model by writing it back to text and letting Gson map its
 * keys onto the fields of cls.
 */
package com.galnotra.sdk.base.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Reads reply JSON into model classes, field name = JSON key.
 */
public class JsonConverter {
    private static final Gson GSON = new Gson();

    /** Null for a null or unreadable object. */
    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), cls);
        } catch (JsonParseException e) {
            // Malformed or mismatched JSON gives null instead of throwing, the same as a null
            // input.
            return null;
        }
    }
}
