/*
 * Adds nothing to ListItemModel; a job's detail uses every group of rows unchanged.
 */
package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

/**
 * The detail of a job.
 */
public class JobModel extends ListItemModel {
    public JobModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }
}
