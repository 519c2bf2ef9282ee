/*
 * Abstract binding base that keeps an untyped model object for subclasses. Its constructor only
 * forwards to ViewDataBinding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ObjectBinding extends ViewDataBinding {
    protected Object model;

    protected ObjectBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
