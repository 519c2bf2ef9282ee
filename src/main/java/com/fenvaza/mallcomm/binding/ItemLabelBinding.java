package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.fenvaza.mallcomm.items.views.CallbackItem;
import com.fenvaza.mallcomm.items.views.LabeledItem;
import com.fenvaza.mallcomm.items.views.ToggleItem;
import com.fenvaza.mallcomm.k0.c.SelectableOption;

/**
 * Binding of a label row (R.layout.item_label): the item's label, its checked or selected state
 * as a check mark (none for a plain label), and a tap that runs a callback item's callback.
 */
public class ItemLabelBinding extends RowBinding<Object> {
    private final CheckedTextView labelView;

    public ItemLabelBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1, Object.class);
        labelView = (CheckedTextView) root;
        labelView.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void bindItem() {
        // The check state comes from a ToggleItem or a SelectableOption. Any other item has none,
        // and the registration then stops watching the previous item's state.
        LiveData<Boolean> state = item instanceof ToggleItem ? ((ToggleItem) item).getCheckedState()
                : item instanceof SelectableOption ? ((SelectableOption) item).getSelectedLiveData() : null;
        updateLiveDataRegistration(0, state);
        labelView.setText(item instanceof LabeledItem ? ((LabeledItem) item).getLabel() : null);
        // With no state the check mark drawable is removed, so a plain label shows no box.
        if (state == null)
            labelView.setCheckMarkDrawable(null);
        labelView.setChecked(state != null && Boolean.TRUE.equals(state.getValue()));
        // Only callback items get a listener. Null clears the listener left by the row's previous
        // item.
        labelView.setOnClickListener(item instanceof CallbackItem ? v -> ((CallbackItem) item).dispatchClick() : null);
    }
}
