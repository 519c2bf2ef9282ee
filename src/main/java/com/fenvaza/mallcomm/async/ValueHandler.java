/*
 * Base for one-method handlers that receive a value of type T.
 */
package com.fenvaza.mallcomm.async;

public abstract class ValueHandler<T> {
    public abstract void handle(T input);
}
