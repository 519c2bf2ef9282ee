package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of a feed item as the feeds build it (by ItemFactory).
 */
public class BaseItem extends RecordModel {
    protected final StreamItem item;

    public BaseItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
        // RecordModel receives the same item; this copy is kept under the name item.
        this.item = item;
    }
}
