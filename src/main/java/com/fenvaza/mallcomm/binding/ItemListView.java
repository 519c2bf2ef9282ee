package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the list screen's search bar (R.layout.item_list_view), included at the top of
 * R.layout.item_list_fragment and bound to the screen's search model.
 */
public class ItemListView extends SearchViewBinding {
    /**
     * Adds nothing to SearchViewBinding. It is the type the list screen casts its included slot 7
     * to.
     */
    public ItemListView(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
