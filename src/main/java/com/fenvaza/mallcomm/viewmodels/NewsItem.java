package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The row of a news item.
 */
public class NewsItem extends BaseItem {
    /**
     * All behaviour comes from BaseItem; only the type differs.
     */
    public NewsItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
