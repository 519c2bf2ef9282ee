/*
 * Abstract binding base that keeps a ListItemModel for subclasses and forwards the component, root
 * view and observed-field count to ViewDataBinding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.view.models.ListItemModel;

public abstract class ListItemBinding extends ViewDataBinding {
    protected ListItemModel model;

    protected ListItemBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
