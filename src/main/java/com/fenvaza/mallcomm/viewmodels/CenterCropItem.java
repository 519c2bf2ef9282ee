package com.fenvaza.mallcomm.viewmodels;

import android.widget.ImageView;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

//fills the image
public class CenterCropItem extends BaseItem
{
    public CenterCropItem(int id, Category category, StreamItem item) {
        super(id, category, item);
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }
}
