/*
 * Generic holder that fills a data-binding layout from adapter state. It sets the lifecycle owner,
 * then passes the same owner, the adapter's binder, the position and the item's payload as binding
 * variables, and applies them at once.
 */
package com.fenvaza.mallcomm.k0.d;

import androidx.databinding.ViewDataBinding;

public class DataBindingItemViewHolder extends BindingViewHolder<ViewDataBinding> {

    public DataBindingItemViewHolder(ViewDataBinding binding) {
        super(binding);

    }

    @Override
    public ItemViewHolder bind(ItemAdapter adapter, int position, ViewItem item) {
        return bindData(adapter, position, item);
    }

    public DataBindingItemViewHolder bindData(ItemAdapter adapter, int position, ViewItem item) {

        binding.setLifecycleOwner(adapter.getLifecycleOwner());

        // generated binding variable ids
        binding.setVariable(9, adapter.getLifecycleOwner());
        binding.setVariable(5, adapter.getBinder());
        binding.setVariable(10, position);
        binding.setVariable(3, item.getPayload());

        // Applies the values now rather than on the next frame, so a recycled view does not
        // briefly show the previous item's data.
        binding.executePendingBindings();

        return this;
    }
}
