package com.fenvaza.mallcomm.util;

/**
 * Single-method callback receiving a value.
 */
public interface ValueCallback2<T> {
    void onValue(T value);
}
