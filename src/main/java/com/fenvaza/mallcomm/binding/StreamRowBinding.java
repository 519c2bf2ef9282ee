/*
 * Wraps one included row layout in a FrameLayout and forwards a position and an OrderNoteItem row
 * to that inner binding. setPosition and setRow store the value, set bit 0x1 or 0x2 and request a
 * rebind. executeBindings passes on only the values whose own bit or the invalidate-all bit 0x4 is
 * set, then runs the inner binding's pending bindings. invalidateAll, hasPendingBindings and
 * setLifecycleOwner are passed through to the inner binding.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;

public class StreamRowBinding extends StreamRowBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        // The inner layout is included in the root at index 0 and takes slot 1 of two.
        sIncludes.setIncludes(0, new String[] {"item_stream_row_base"},
                        new int[] {1},
                        new int[] {R.layout.item_stream_row_base});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final ItemStreamRowBaseBinding innerBinding;

    public StreamRowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private StreamRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are no observed local fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        this.innerBinding = (ItemStreamRowBaseBinding) bindings[1];
        // Registering the inner binding as contained routes the rebinds it requests through this
        // binding.
        setContainedBinding(this.innerBinding);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        // The inner binding is invalidated too, so both layouts bind again even where the inner
        // values are unchanged.
        this.innerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (innerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        innerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            // Id 10 carries the position and id 3 the row, and other ids return false. A null
            // value for id 10 throws a NullPointerException when unboxed to int.
            setPosition((int) variable);
        } else if (3 == variableId) {
            setRow((OrderNoteItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPosition(int Position) {
        this.position = Position;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Listeners are notified under id 10, the same id setVariable uses for the position.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setRow(@Nullable OrderNoteItem Row) {
        this.row = Row;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int position = this.position;
        com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem row = this.row;
        // 0x5 is the position bit 0x1 plus invalidate-all 0x4. Example: after setRow alone the
        // flags are 0x2, so only the inner setRow runs and the inner position keeps its earlier
        // value.
        if ((dirtyFlags & 0x5L) != 0) {
            this.innerBinding.setPosition(position);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.innerBinding.setRow(row);
        }
        // The inner binding runs after its inputs are set, within the same pass.
        executeBindingsOn(innerBinding);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: position
        0x2L: row
        0x4L: invalidate all
    flag mapping end*/
}
