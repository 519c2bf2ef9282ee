/*
 * Adds nothing to ListItemModel; a news item's detail uses every group of rows unchanged.
 */
package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The detail of a news item.
 */
public class NewsModel extends ListItemModel {
    public NewsModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
