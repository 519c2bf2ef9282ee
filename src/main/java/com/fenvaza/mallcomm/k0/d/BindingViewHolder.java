/*
 * View holder base that keeps a data binding and uses the binding's root view as the item view.
 */
package com.fenvaza.mallcomm.k0.d;

import androidx.databinding.ViewDataBinding;

public abstract class BindingViewHolder<T extends ViewDataBinding> extends ItemViewHolder {

    protected final T binding;

    public BindingViewHolder(T binding) {
        super(binding.getRoot());

        this.binding = binding;
    }
}
