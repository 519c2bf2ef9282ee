/*
 * Shows either a ListItemModel or a StoreDetailsItem in one WebContentView, which is the layout's
 * root. setVariable keeps whichever of the two types it receives under id 3 and clears the other,
 * and executeBindings passes the image, title and text to the view. If the value is of neither
 * type, both are null and the rebind writes nothing.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.fenvaza.mallcomm.view.models.ListItemModel;
import com.fenvaza.mallcomm.viewmodels.StoreDetailsItem;
import com.fenvaza.mallcomm.views.WebContentView;

/**
 * Binding of an item's detail content (R.layout.item_web_content): its image, title and content;
 * or of a store's details: its logo, name, opening times, address and description.
 */
public class WebContentBindingImpl extends WebContentBinding {
    private StoreDetailsItem store;
    private boolean dirty = true;

    public WebContentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The root itself is the content view; the cast throws if the root is another kind of
        // view.
        super(bindingComponent, root, 0, (WebContentView) root);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 3)
            return false;
        viewModel = variable instanceof ListItemModel ? (ListItemModel) variable : null;
        store = variable instanceof StoreDetailsItem ? (StoreDetailsItem) variable : null;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A ListItemModel is checked first. For a store, the third argument is the current value
        // of its opening times, read once and not watched.
        if (viewModel != null)
            contentView.setContent(viewModel.getImageUrl(), viewModel.getTitle(), viewModel.getContent());
        else if (store != null)
            contentView.setContent(store.getImageUrl(), store.getTitle(), store.openingTimes.getValue());
    }
}
