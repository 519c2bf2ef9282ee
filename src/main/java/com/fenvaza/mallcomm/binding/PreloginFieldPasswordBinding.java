/*
 * Binds a Field to a text row in both directions. executeBindings pushes the Field's LiveData
 * value into the view's text, and a TextWatcher writes typed text back into that LiveData. Two
 * dirty bits share the work: 0x1 is set when the watched LiveData changes, and 0x2 when a new view
 * model is set; only 0x2 rebinds the field and hint. The binding flag is raised for the length of
 * executeBindings, so the watcher doesn't write the binding's own setText back into the model.
 */
package com.fenvaza.mallcomm.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.prelogin.fields.Field;
import com.fenvaza.mallcomm.prelogin.fields.FieldType;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;

/**
 * A text field's row (layouts prelogin_field_password, and prelogin_field_phone with its country
 * code picker): the field view bound to a Field both ways (a phone's through FieldView itself), its
 * label as the hint, and the eye that shows the password.
 */
public class PreloginFieldPasswordBinding extends ViewDataBinding {
    @NonNull
    public final FieldView fieldView;
    private Field viewModel;
    private boolean binding;
    /**
     * Starts with both bits set, so the first pass binds the field, the hint and the text.
     */
    private long dirtyFlags = 0x3L;

    public PreloginFieldPasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One local field slot: the Field's LiveData value, registered as id 0 in executeBindings.
        super(bindingComponent, root, 1);
        fieldView = (FieldView) mapBindings(bindingComponent, root, 2, null, null)[1];
        fieldView.setTag(null);
        fieldView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the write while binding, without a model, for phone fields, and when the
                // text already equals the value; so text set from a value of "abc" doesn't set
                // "abc" back.
                if (!binding && viewModel != null && viewModel.getType() != FieldType.Phone && !s.toString().equals(viewModel.getLiveValue().getValue())) {
                    viewModel.getLiveValue().setValue(s.toString());
                }
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x3L;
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
        if (8 == variableId) {
            setViewModel((Field) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable Field viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change of the one watched LiveData sets bit 0x1, and returning true makes
        // ViewDataBinding request a rebind.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // The flags are read and cleared together under the lock, so a change that arrives
            // during the pass sets them again for the next one.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        Field field = viewModel;
        MutableLiveData<String> value = field != null ? field.getLiveValue() : null;
        // Registered again on every pass, so the observer follows the current Field's LiveData, or
        // is dropped when there is no Field.
        updateLiveDataRegistration(0, value);
        binding = true;
        // Only a new view model (bit 0x2) rebinds the field and hint; a value change alone (0x1)
        // just updates the text.
        if ((dirty & 0x2L) != 0) {
            FieldView.bindField(fieldView, field);
            fieldView.setHint(field != null ? field.getLabel() : null);
        }
        // A phone's text is FieldView's, which keeps the picker's full number as the value.
        if (field == null || field.getType() != FieldType.Phone) {
            // The adapter leaves the text alone when it already matches, so text the user typed
            // and wrote to the LiveData isn't set back again.
            TextViewBindingAdapter.setText(fieldView, value != null ? value.getValue() : null);
        }
        binding = false;
    }
}
