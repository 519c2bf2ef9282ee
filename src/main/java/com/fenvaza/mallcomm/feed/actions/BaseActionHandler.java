/*
 * Base for handlers that wrap an item and act on an ItemFragment passed to handle.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

public abstract class BaseActionHandler extends ModelWrapper {

    public BaseActionHandler(IdProvider item) {
        super(item);
    }

    public abstract void handle(ItemFragment fragment);
}
