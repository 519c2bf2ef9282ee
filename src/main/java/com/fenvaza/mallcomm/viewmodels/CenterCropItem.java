/*
 * BaseItem variant whose only change is to show its image with CENTER_CROP scaling, which covers
 * the view and trims what overflows.
 */
package com.fenvaza.mallcomm.viewmodels;

import android.widget.ImageView;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

//fills the image
public class CenterCropItem extends BaseItem
{
    public CenterCropItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }
}
