package com.fenvaza.mallcomm.collection;

import org.json.JSONObject;

/**
 * Factory interface for creating objects from JSON data where the JSON is in an array
 * and the index of the data object is passed along.
 */
public interface IndexedJsonFactory<T extends Jsonable> {

    /** Create a new object of type T from specified JSON data. */
    T createIndexed(int index, JSONObject jsonObject);
}
