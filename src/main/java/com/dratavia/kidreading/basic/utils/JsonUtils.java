/*
 * Converts any object to an org.json JSONObject by serializing it with one shared Gson and parsing
 * the text back.
 */
package com.dratavia.kidreading.basic.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * The object's Gson form as a JSONObject; null for null.
     */
    public static JSONObject toJson(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return new JSONObject(GSON.toJson(object));
        } catch (JSONException e) {
            // A value whose Gson form is not a JSON object, such as a String or a number, fails to
            // parse and is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject toJsonObject(Object object) {
        return toJson(object);
    }
}
