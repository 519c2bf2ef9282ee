/*
 * Row showing the context's note, copied once at construction, and its display text, read from the
 * context on each call; it has no basket, and its id is the context count.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.requests.ShopContext;

public class OrderNoteItem extends BaseOrderItem {

    private final String note;

    public OrderNoteItem(ShopContext shopContext) {
        super(shopContext, null);
        this.note = shopContext.getNote();
    }

    @Override
    public int getId() {
        return getCount();
    }

    public String getNote() {
        return note;
    }

    public String getDisplayText() {
        return getOwner().getDisplayText();
    }
}
