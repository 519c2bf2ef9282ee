package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.ProductItemViewModel;
import com.fenvaza.mallcomm.views.WebImageView;

/**
 * Base of the binding of an image and text row: its image view and the product item it shows.
 */
public abstract class ImageTextBase extends ViewDataBinding {
    public final WebImageView imageView;
    /**
     * Null until a subclass sets it.
     */
    protected ProductItemViewModel item;

    protected ImageTextBase(Object bindingComponent, View root, int localFieldCount, WebImageView imageView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }
}
