package com.fenvaza.mallcomm.collection;

import org.json.JSONObject;

/**
 * Factory interface for creating objects from JSON data.
 */
public interface JsonFactory<T extends Jsonable> {

    /** Create a new object of type T from specified JSON data. */
    T create(JSONObject jsonObject);
}
