package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The detail of an item of a segue2 category: its content alone fills the screen.
 */
public class Segue2Model extends ListItemModel {
    /**
     * Overrides nothing; it has ListItemModel's rows and behaviour unchanged.
     */
    public Segue2Model(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
