/*
 * Abstract data-binding base for a layout bound to a PaymentConfirmViewModel. Callers pass the
 * model through setItem, whose body each concrete subclass supplies.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.PaymentConfirmViewModel;

public abstract class ItemBinding extends ViewDataBinding {
    protected PaymentConfirmViewModel mItem;

    public abstract void setItem(PaymentConfirmViewModel item);

    protected ItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
