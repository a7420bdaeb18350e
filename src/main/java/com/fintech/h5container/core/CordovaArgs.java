/*
 * Reads a page call's JSON arguments by position. The get methods throw JSONException for a
 * missing index, a null value or a wrong type, while the opt methods return null, false or text
 * instead.
 */
package com.fintech.h5container.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments of a page's call, by position.
 */
public class CordovaArgs {
    /**
     * The array is kept as given, not copied, so later changes to it are visible here.
     */
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public Object get(int index) throws JSONException {
        return baseArgs.get(index);
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public boolean getBoolean(int index) throws JSONException {
        return baseArgs.getBoolean(index);
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return baseArgs.getJSONObject(index);
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        return baseArgs.getJSONArray(index);
    }

    /** The argument, or null when it is missing or JSON null. */
    public Object opt(int index) {
        Object value = baseArgs.opt(index);
        // JSONObject.NULL becomes a Java null, so callers need only one null check. For ["a",
        // null], both opt(1) and opt(5) give null.
        return value == JSONObject.NULL ? null : value;
    }

    public String optString(int index) {
        // A missing index gives an empty string, but a JSON null comes back as the text "null".
        return baseArgs.optString(index);
    }

    public boolean optBoolean(int index) {
        // Missing or unconvertible values give false, while the strings "true" and "false" are
        // converted.
        return baseArgs.optBoolean(index);
    }

    public JSONObject optJSONObject(int index) {
        return baseArgs.optJSONObject(index);
    }

    @Override
    public String toString() {
        return baseArgs.toString();
    }
}
