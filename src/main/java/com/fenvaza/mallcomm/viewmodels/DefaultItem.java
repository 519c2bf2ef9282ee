/*
 * BaseItem used as is, passing the profile id, category and stream item to the parent.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

public class DefaultItem extends BaseItem
{
    public DefaultItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
