/*
 * Binds one confirmation answer to a button. setItem stores the item and asks for a full rebind.
 * executeBindings shows the button only when the item has a non-empty title, and then sets that
 * title and a click that calls submit.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.viewmodels.ConfirmationItem;

/**
 * Binding of one answer button (R.layout.item_response_button): the answer's title, and a tap
 * that sends the answer. A button with no answer is hidden.
 */
public class ItemResponseButtonBinding extends ViewDataBinding {
    private final Button button;
    private ConfirmationItem item;
    /**
     * Starts true, so the first pass binds even before an item is set, and that pass hides the
     * button.
     */
    private boolean dirty = true;

    public ItemResponseButtonBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        button = (Button) root;
        button.setTag(null);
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
        // Only id 3 is accepted, and its value must be a ConfirmationItem or the cast throws.
        if (variableId != 3)
            return false;
        setItem((ConfirmationItem) variable);
        return true;
    }

    public void setItem(ConfirmationItem item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // For example, a title of "" makes shown false: the button goes GONE and its text and
        // click listener are cleared.
        boolean shown = item != null && item.title != null && !item.title.isEmpty();
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setText(shown ? item.title : null);
        button.setOnClickListener(shown ? v -> item.submit() : null);
    }
}
