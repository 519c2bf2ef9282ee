package com.fenvaza.mallcomm.collection;

/**
 * Indicates that an object can return a JSON representation of itself.
 */
public interface Jsonable {

    /** Create a JSON representation of this object, suitable for inclusion in larger JSON structures. */
    Object toJson();
}
