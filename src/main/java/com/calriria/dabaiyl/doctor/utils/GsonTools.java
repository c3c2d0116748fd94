package com.calriria.dabaiyl.doctor.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON conversion with one Gson that reads and writes dates as the server sends them.
 */
public class GsonTools {

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * Null for null input or the JSON literal null.
     */
    public static <T> T jsonToT(String json, Type type) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The object's fields as a JSONObject (null fields left out), or null if it does not serialize to an object.
     */
    public static JSONObject objectToJsonObject(Object object) {
        try {
            return new JSONObject(gson.toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
