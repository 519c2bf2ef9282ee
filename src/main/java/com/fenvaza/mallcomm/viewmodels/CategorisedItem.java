package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of an item of a categorised feed that no other row fits.
 */
public class CategorisedItem extends BaseItem {
    /**
     * Overrides nothing; only the class differs from BaseItem.
     */
    public CategorisedItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
