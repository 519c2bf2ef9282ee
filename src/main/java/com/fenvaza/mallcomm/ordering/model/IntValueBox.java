/*
 * Immutable wrapper holding one int, set at construction and read back.
 */
package com.fenvaza.mallcomm.ordering.model;

public class IntValueBox {
    private final int value;

    public IntValueBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
