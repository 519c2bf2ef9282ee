/*
 * Checks one raw input string; lambdas and method references such as Validation::notEmpty
 * implement it.
 */
package com.fenvaza.mallcomm.prelogin.fields;

public interface FieldValidator {
    boolean isValid(String input);
}
