package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of an offer: an opened offer pages through the list's other offers.
 */
public class OfferRecordModel extends BaseItem {
    /**
     * Holds no state or behaviour of its own beyond BaseItem's.
     */
    public OfferRecordModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
