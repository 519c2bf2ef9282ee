package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;

/**
 * Base binding of a stream row that shows an order's note: its position and its row.
 */
public abstract class StreamRowBase extends ViewDataBinding {
    protected int position;
    protected OrderNoteItem row;

    /**
     * localFieldCount is the number of observable slots, passed unchanged to ViewDataBinding.
     */
    protected StreamRowBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setPosition(int position);

    /**
     * The row may be null, and implementations must accept that.
     */
    public abstract void setRow(@Nullable OrderNoteItem row);
}
