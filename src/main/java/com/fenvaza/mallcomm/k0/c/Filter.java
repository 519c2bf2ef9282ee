/*
 * Predicate contract: an implementation decides whether a given ViewItem is kept.
 */
package com.fenvaza.mallcomm.k0.c;

import com.fenvaza.mallcomm.k0.d.ViewItem;

public interface Filter {
    boolean matches(ViewItem item);
}
