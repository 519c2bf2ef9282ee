package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * A row's binding in the shape of a generated one: its one variable (id 3) is the row's item, and
 * the row is bound again once the item is set or a LiveData that it watches changes.
 */
public abstract class RowBinding<T> extends ViewDataBinding {
    private final Class<T> type;
    protected T item;
    private boolean dirty = true;

    protected RowBinding(Object bindingComponent, View root, int localFieldCount, Class<T> type) {
        super(bindingComponent, root, localFieldCount);
        this.type = type;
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
        // A value of the wrong type throws ClassCastException. Null passes through as an empty
        // row.
        item = type.cast(variable);
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any watched LiveData change marks the row dirty, and returning true asks for a rebind.
        dirty = true;
        return true;
    }

    /**
     * Final, so subclasses bind only in bindItem and the flag is always reset.
     */
    @Override
    protected final void executeBindings() {
        // Cleared before bindItem, so a change made during binding schedules another pass.
        dirty = false;
        bindItem();
    }

    /** Shows the item, which may be null. */
    protected abstract void bindItem();
}
