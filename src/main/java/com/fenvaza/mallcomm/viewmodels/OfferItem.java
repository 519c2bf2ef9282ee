package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of an offer in a feed.
 */
public class OfferItem extends OfferRecordModel {
    public OfferItem(int id, Category category, StreamItem item) {
        super(id, category, item);
    }
}
