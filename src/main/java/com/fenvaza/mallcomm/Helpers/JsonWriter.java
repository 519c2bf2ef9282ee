/*
 * Puts values into org.json objects and logs any failure instead of throwing, so callers continue
 * with a partly filled object.
 */
package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.MallcommApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWriter {
    public static void putInt(JSONObject obj, String key, int value) {
        try {
            obj.put(key, value);
        }
        catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
    }

    /**
     * An empty list leaves the key absent instead of writing [], and a null list is logged while
     * nothing is written.
     */
    public static void putStringList(JSONObject obj, String key, List<String> value) {
        try {
            JSONArray array = new JSONArray();
            for (String str : value) {
                array.put(str);
            }
            if (array.length() > 0)
                obj.put(key, array);
        }
        catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
    }
}
