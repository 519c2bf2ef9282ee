/*
 * Binds the dispute dialog's one text view to an order and shows the order's reference inside the
 * app's dispute string. setOrder stores the order and sets bit 0x1. executeBindings clears every
 * flag and rewrites the text, whichever bits were set. With no order, the text is cleared.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.checkout.order.Order;
import com.mallcommapp.savills.R;

/**
 * Binding of the dispute dialog (R.layout.dialog_dispute_order): names the order that would be
 * disputed.
 */
public class DisputeDialogView extends ViewDataBinding {
    @NonNull
    private final TextView orderText;
    private Order order;
    /**
     * Bit 0x2 means rebind everything and bit 0x1 means the order changed. Any nonzero value
     * reports pending bindings.
     */
    private long dirtyFlags = 0x2L;

    public DisputeDialogView(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two bound views are mapped, and slot 1 is the order text. Its layout tag is cleared once
        // it has been mapped.
        this.orderText = (TextView) ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null)[1];
        this.orderText.setTag(null);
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
        // No variable id is handled, so the order reaches this binding only through setOrder.
        return false;
    }

    public void setOrder(@Nullable Order order) {
        this.order = order;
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
            // Flags are cleared before the text is set, so a setOrder call made during binding
            // still leaves a rebind pending.
            dirtyFlags = 0;
        }
        orderText.setText(order != null ? getRoot().getContext().getString(R.string.ordering_dispute_order, order.getOrderRef()) : null);
    }
}
