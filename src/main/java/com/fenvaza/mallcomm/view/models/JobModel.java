package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The detail of a job.
 */
public class JobModel extends ListItemModel {
    public JobModel(int siteId, Category category, StreamItem item) {
        super(siteId, category, item);
    }
}
