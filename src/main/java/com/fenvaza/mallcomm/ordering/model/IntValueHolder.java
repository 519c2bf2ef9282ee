/*
 * Immutable holder of a single int given at construction, read through getValue.
 */
package com.fenvaza.mallcomm.ordering.model;

public class IntValueHolder {
    private final int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
