/*
 * Null-tolerant helpers for reading and writing org.json objects.
 */
package com.fenvaza.mallcomm.integrations.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject getJSONObject(JSONObject input, String key) {
        try {
            // Returns null for null input or when the key is missing or not an object, after
            // printing the exception.
            return input != null ? input.getJSONObject(key) : null;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(JSONObject input, String key) {
        if (input != null) {
            try {
                Object raw = input.opt(key);
                if (raw instanceof String) {
                    return (String) raw;
                }
                else if (raw != null && raw != JSONObject.NULL) {
                    // Non-string values are converted with toString, so 42 yields "42"; missing
                    // keys and JSON null give null.
                    return raw.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Object nullToJsonNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
