/*
 * Callback that receives one value of type T.
 */
package com.fenvaza.mallcomm.util;

public interface ValueListener<T> {
    void onValue(T value);
}
