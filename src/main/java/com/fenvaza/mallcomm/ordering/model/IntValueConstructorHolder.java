/*
 * Class whose constructor takes an int and discards it, storing nothing.
 */
package com.fenvaza.mallcomm.ordering.model;

public class IntValueConstructorHolder {
    public IntValueConstructorHolder(int i) {
    }
}
