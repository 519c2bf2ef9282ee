/*
 * Immutable wrapper holding one int, fixed at construction and exposed by getValue.
 */
package com.fenvaza.mallcomm.ordering.model;

public class IntValueContainer {
    private final int value;

    public IntValueContainer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
