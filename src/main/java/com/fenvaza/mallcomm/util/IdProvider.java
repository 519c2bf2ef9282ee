/*
 * Supplies an int id, which IdUtils reads to build id arrays.
 */
package com.fenvaza.mallcomm.util;

public interface IdProvider {

    int getId();

}
