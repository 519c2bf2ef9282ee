/*
 * Pair of tests: whether a string is accepted or rejected.
 */
package com.fenvaza.mallcomm.util;

public interface StringFilter
{
    boolean accepts(String string);

    boolean rejects(String string);
}
