/*
 * Adds nothing to ListItemModel; an offer's detail uses every group of rows unchanged.
 */
package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The detail of an offer.
 */
public class OfferModel extends ListItemModel {
    public OfferModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
