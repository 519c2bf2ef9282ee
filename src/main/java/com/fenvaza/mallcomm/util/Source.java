/*
 * Event source that registers a Listener for values of type T.
 */
package com.fenvaza.mallcomm.util;

public interface Source<T> {

    void subscribe(Listener<T> listener);


}
