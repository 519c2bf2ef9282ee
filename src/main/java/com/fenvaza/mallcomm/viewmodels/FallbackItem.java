package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of an item of a plain feed.
 */
public class FallbackItem extends BaseItem {
    /**
     * Overrides nothing; only the class differs from BaseItem.
     */
    public FallbackItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
