/*
 * Keeps a Field on a checkbox row's FieldView. Setting the view model marks the binding dirty and
 * requests a rebind; the rebind clears the flag and hands the field to FieldView.bindField. It
 * watches no observables, so a changed Field shows only when the view model is set again or
 * invalidateAll runs.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.prelogin.fields.Field;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;

/** A checkbox field's row (layout prelogin_field_checkbox): the box and the field view that shows its label. */
public class PreloginFieldCheckboxBinding extends ViewDataBinding {
    @NonNull
    public final FieldView fieldView;
    /**
     * May be null; it is passed to FieldView.bindField as it is.
     */
    private Field viewModel;
    private boolean dirty = true;

    public PreloginFieldCheckboxBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills two slots from the root's tagged views, and slot 1 is the field view;
        // its tag is cleared next, so the binding library's layout tag is gone from the view.
        fieldView = (FieldView) mapBindings(bindingComponent, root, 2, null, null)[1];
        fieldView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 8 is the view model; any other id returns false, so the caller knows it was
        // not applied.
        if (8 == variableId) {
            setViewModel((Field) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable Field viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before binding, so an invalidateAll made while bindField runs
            // sets it again and schedules another pass.
            dirty = false;
        }
        FieldView.bindField(fieldView, viewModel);
    }
}
