/*
 * Callback that receives each event of type T.
 */
package com.fenvaza.mallcomm.util;

public interface Listener<T> {

    void onEvent(T event);
}
