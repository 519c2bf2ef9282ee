/*
 * Abstract data-binding base for a layout bound to one ProductSelectItem, held in a protected
 * field for the concrete subclass.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.ProductSelectItem;

public abstract class OrderBinding extends ViewDataBinding {
    protected ProductSelectItem mOrder;

    protected OrderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
