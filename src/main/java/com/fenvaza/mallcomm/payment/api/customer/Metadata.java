/*
 * Holds a customer's metadata as string keys and values, built from a JSON object and turned back
 * into one by toJson.
 */
package com.fenvaza.mallcomm.payment.api.customer;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Metadata implements Jsonable {

    /**
     * A HashMap, so toJson emits the keys in no fixed order.
     */
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Package-private constructors mean only classes in the customer package, such as
     * CustomerData, can create one.
     */
    Metadata() {
        /* No-Op */
    }

    public String get(String key) {
        return entries.get(key);
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Every top-level key is read as a string and kept only when its value is non-empty. For
     * example, {"plan":"gold","note":""} stores only plan=gold. A key that throws is printed and
     * skipped.
     */
    Metadata(JSONObject raw) {
        if(raw != null) {
            JSONArray array = raw.names();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        String key = array.getString(i);
                        String value = JsonApiClient.optString(raw, key);
                        if (key != null && !value.isEmpty()) {
                            entries.put(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
