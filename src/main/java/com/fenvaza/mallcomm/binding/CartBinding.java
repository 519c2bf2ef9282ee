/*
 * Abstract data-binding base for a layout that binds one EmptyItem, held in a protected field for
 * the concrete subclass.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.EmptyItem;

public abstract class CartBinding extends ViewDataBinding {
    protected EmptyItem mCart;

    protected CartBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
