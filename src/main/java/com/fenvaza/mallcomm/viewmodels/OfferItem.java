package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of an offer in a feed.
 */
public class OfferItem extends OfferRecordModel {
    /**
     * A feed offer row; it adds nothing to OfferRecordModel.
     */
    public OfferItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
