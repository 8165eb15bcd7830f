/*
 * Wraps one shared Gson instance for converting between JSON text and objects, with bridges to
 * org.json and to a generic map. Gson is thread-safe, so the single static instance serves every
 * caller.
 */
package com.brasavel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson conversions. A parse failure gives null.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T toBean(String json, Type type) {
        try {
            // Catches only JsonParseException; null or empty input makes Gson return null rather
            // than throw.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T toBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /** A JSON string is parsed as is; any other object is serialized by Gson first. */
    public static JSONObject fromObject(Object obj) throws JSONException {
        if (obj instanceof String) {
            // Bad JSON text throws JSONException to the caller instead of giving null.
            return new JSONObject((String) obj);
        }
        return new JSONObject(GSON.toJson(obj));
    }

    /** A JSON object as a map; bad JSON gives null. */
    public static Map<String, Object> json2Object(String json) {
        // The anonymous TypeToken subclass keeps the Map<String, Object> type at runtime; Gson
        // then reads JSON numbers as Double.
        return toBean(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
