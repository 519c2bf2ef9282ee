/*
 * Binds an order note row: the title shows the row's display text and the line below shows its
 * note. setRow stores the row and sets bit 0x1. executeBindings clears all flags and rewrites both
 * texts, clearing them when the row is null. The position is stored but takes no part in binding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;

/**
 * Binding of R.layout.item_stream_row_base: the row's title (the shop) over its note.
 */
public class ItemStreamRowBaseBinding extends StreamRowBase {
    @NonNull
    private final TextView title, note;
    /**
     * 0x2 is rebind-all and 0x1 means a new row. Any set bit counts as pending.
     */
    private long dirtyFlags = 0x2L;

    public ItemStreamRowBaseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three bound views: slot 0 is the root, and slots 1 and 2 are the title and the note.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null);
        title = (TextView) bindings[1];
        note = (TextView) bindings[2];
        title.setTag(null);
        note.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 10 carries the position and id 3 the row. A null position value throws when it is
        // unboxed to int.
        if (10 == variableId) {
            setPosition((int) variable);
        } else if (3 == variableId) {
            setRow((OrderNoteItem) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setPosition(int position) {
        // Sets no dirty bit and requests no rebind, since executeBindings never reads the
        // position.
        this.position = position;
    }

    @Override
    public void setRow(@Nullable OrderNoteItem row) {
        this.row = row;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        title.setText(row != null ? row.getDisplayText() : null);
        note.setText(row != null ? row.getNote() : null);
    }
}
