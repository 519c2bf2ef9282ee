/*
 * Concrete ModelWrapper that only holds an item, adding no behaviour.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.IdProvider;

public class SimpleModelWrapper extends ModelWrapper {

    public SimpleModelWrapper(IdProvider item) {
        super(item);
    }
}
