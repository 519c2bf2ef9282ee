package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.view.models.ListItemModel;

/**
 * The detail of an item of a web list, or of a ticket: its web content alone fills the screen.
 */
public class WebViewModel extends ListItemModel {
    /**
     * Holds no state of its own; everything comes from ListItemModel.
     */
    public WebViewModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
