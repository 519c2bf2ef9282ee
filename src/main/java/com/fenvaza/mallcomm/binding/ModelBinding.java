/*
 * Abstract binding base that keeps a BasketCountViewModel for subclasses. Every concrete subclass
 * must implement setModel, which is how callers supply the model. The constructor only forwards to
 * ViewDataBinding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.BasketCountViewModel;

public abstract class ModelBinding extends ViewDataBinding {
    protected BasketCountViewModel model;

    protected ModelBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setModel(@Nullable BasketCountViewModel Model);
}
