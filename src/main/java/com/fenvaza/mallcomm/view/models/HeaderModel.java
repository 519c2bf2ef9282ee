package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.items.views.SimpleItem;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The header row of an item's detail: the item's title, or its category's name when it has none.
 */
public class HeaderModel extends SimpleItem {
    public HeaderModel(int profileId, Category category, StreamItem item) {
        // The row id is the item's id. Both item and category must be non-null.
        super(item.getId(), category.getNameOrDefault(item));
    }
}
