/*
 * Maps JSON text onto an instance of the given class with Gson, and returns null instead of
 * throwing when parsing fails.
 */
package com.gallarix.auditsdk.util;

import com.google.gson.Gson;

public class JsonUtil {


    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
