/*
 * Passes three values to the popup's list view: the row binder, the rows and the lifecycle owner.
 * Each setter stores its value, sets its own dirty bit and asks for a rebind. executeBindings then
 * pushes only the values whose bit, or the rebind-all bit 0x8, is set. Only the binder can be set
 * through setVariable; the rows and the owner need their typed setters.
 */
package com.fenvaza.mallcomm.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.items.views.ListView;
import com.fenvaza.mallcomm.k0.d.ItemBinder;

import java.util.List;

/**
 * Binding of the filter popup (R.layout.filter_popup): a list of the group's other rows, drawn by
 * the list screen's binder while its lifecycle owner lives.
 */
public class FilterPopupBinding extends ViewDataBinding {
    @NonNull
    private final ListView listView;
    private ItemBinder binder;
    private List<?> items;
    private LifecycleOwner lifecycleOwner;

    @NonNull
    public static FilterPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through DataBindingUtil, so the mapper's entry for R.layout.filter_popup builds
        // the binding.
        return DataBindingUtil.inflate(inflater, R.layout.filter_popup, root, attachToRoot);
    }

    public FilterPopupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The layout has one bound view, slot 0, and it is the list itself.
        this.listView = (ListView) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0];
        this.listView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with just 0x8, so the first pass pushes all three
        // values, nulls included.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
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
        // Id 5 is the binder; any other id is refused with false.
        if (5 == variableId) {
            setBinder((ItemBinder) variable);
            return true;
        }
        return false;
    }

    public void setBinder(@Nullable ItemBinder Binder) {
        this.binder = Binder;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public void setItems(@Nullable List<?> Items) {
        this.items = Items;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The base class keeps its own owner. The copy stored here is the one that reaches the
        // list view.
        super.setLifecycleOwner(lifecycleOwner);
        this.lifecycleOwner = lifecycleOwner;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and cleared under the lock, then bound outside it. A setter
            // called during binding therefore sets its bit again and the change is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // 0x9 is the binder bit (0x1) or the rebind-all bit (0x8). For example, after setItems
        // alone the flags are 0x2, so only the 0xa test passes and only the data is pushed.
        if ((dirtyFlags & 0x9L) != 0) {
            this.listView.setFactory(binder);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.listView.setData(items);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.listView.setLifecycleOwner(lifecycleOwner);
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: binder
        0x2L: items
        0x4L: lifecycleOwner
        0x8L: invalidate all
    flag mapping end*/
}
