/*
 * Binds a DeliveryAddress and a picker handler to the dialog's four input layouts. Setters record
 * a dirty bit and request a rebind; executeBindings then copies address fields into the inputs and
 * attaches the city and street pickers, while text watchers copy typed values back into the
 * address. The dirty bits are guarded by the instance lock.
 */
package com.fenvaza.mallcomm.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.ordering.viewmodel.DeliveryOptionsViewModel;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of the delivery address dialog (R.layout.dialog_shipping_address): city and street come
 * from the pickers, house number and postcode are typed into the address; each field carries its
 * validator.
 */
public class DialogShippingAddressBinding extends ViewDataBinding {
    @NonNull
    private final TextInputLayout city, street, houseNumber, postcode;
    private DeliveryAddress address;
    private DeliveryOptionsViewModel.AddressPickerHelper handler;
    /**
     * Bit 0x1 marks a new address, 0x2 a new handler and 0x4 a full rebind; starting at 0x4 makes
     * the first executeBindings refresh whatever is set by then.
     */
    private long dirtyFlags = 0x4L;

    public DialogShippingAddressBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slots 1 to 4 of the five mapped views are the input layouts, and their tags are cleared
        // once they are mapped.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null);
        city = (TextInputLayout) bindings[1];
        street = (TextInputLayout) bindings[2];
        houseNumber = (TextInputLayout) bindings[3];
        postcode = (TextInputLayout) bindings[4];
        for (int i = 1; i < 5; i++) {
            ((View) bindings[i]).setTag(null);
        }
        DeliveryOptionsViewModel.attachValidator(city, null);
        DeliveryOptionsViewModel.attachValidator(street, null);
        DeliveryOptionsViewModel.attachValidator(houseNumber, null);
        DeliveryOptionsViewModel.attachPostcodeValidator(postcode, null);
        // Only house number and postcode are written back; city and street are not copied from
        // typed text.
        writeBack(houseNumber, value -> address.setHouseNumber(value));
        writeBack(postcode, value -> address.setPostalCode(value));
        setRootTag(root);
        invalidateAll();
    }

    private interface Setter {
        void set(String value);
    }

    private void writeBack(TextInputLayout layout, Setter setter) {
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before setAddress is not stored anywhere.
                if (address != null) {
                    setter.set(layout.getEditText().getText().toString());
                }
            }
        });
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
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
        return false;
    }

    public void setAddress(@Nullable DeliveryAddress address) {
        this.address = address;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public void setHandler(@Nullable DeliveryOptionsViewModel.AddressPickerHelper handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    /**
     * The address is not observed, so changing its fields directly shows nothing until setAddress
     * or invalidateAll runs again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // Mask 0x5 covers a new address or a full rebind; after setHandler alone the flags are
        // 0x2, so the fields are left as they are and only the pickers are attached.
        if ((flags & 0x5L) != 0 && address != null) {
            show(city, address.getCity());
            show(street, address.getStreetName());
            show(houseNumber, address.getHouseNumber());
            show(postcode, address.getPostalCode());
        }
        if ((flags & 0x6L) != 0 && handler != null) {
            DeliveryOptionsViewModel.attachCityPicker(city, handler);
            DeliveryOptionsViewModel.attachStreetPicker(street, handler);
        }
    }

    private static void show(TextInputLayout layout, String value) {
        EditText text = layout.getEditText();
        // Text is set only when it differs, so rebinding the same value keeps the cursor and does
        // not fire the write-back watcher again.
        if (!String.valueOf(value == null ? "" : value).equals(text.getText().toString())) {
            text.setText(value);
        }
    }
}
