/*
 * Joins two child button bindings under one row binding. The constructor stores them and registers
 * each as a contained binding, so a rebind either button requests goes through this row's binding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.viewmodels.ConfirmationPair;

/**
 * Base of the Yes/No answer row's binding (R.layout.item_response_buttons): its two buttons and
 * the answer pair.
 */
public abstract class ResponseButtonsBase extends ViewDataBinding {
    public final ItemResponseButtonBinding leftButton;
    public final ItemResponseButtonBinding rightButton;
    /**
     * Protected and unset here; a subclass keeps it.
     */
    protected ConfirmationPair response;

    protected ResponseButtonsBase(Object bindingComponent, View root, int localFieldCount,
                                  ItemResponseButtonBinding leftButton, ItemResponseButtonBinding rightButton) {
        super(bindingComponent, root, localFieldCount);
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        setContainedBinding(leftButton);
        setContainedBinding(rightButton);
    }
}
