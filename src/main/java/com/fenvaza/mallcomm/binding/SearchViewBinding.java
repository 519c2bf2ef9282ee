/*
 * Binds an AppSearchView, which is the whole layout, to a SearchViewModel that exposes three
 * LiveData values: the query text, the open state and the search callback. Setting the view model
 * sets bit 0x8, and a change in an observed LiveData sets its own bit (0x1, 0x2 or 0x4) through
 * onFieldChange. executeBindings then refreshes only the values whose bit, the view model bit or
 * the invalidate-all bit 0x10 is set. It re-registers each such LiveData under its local field id
 * and passes the current value to bindTitle, bindState or bindVisible.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.items.views.SearchViewModel;
import com.fenvaza.mallcomm.views.AppSearchView;

public class SearchViewBinding extends SearchViewBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public SearchViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is mapped, and index 0 is the root, which is the search view itself.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SearchViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed local fields: 0 is the query, 1 the open state and 2 the search callback.
        super(bindingComponent, root, 3
                , (AppSearchView) bindings[0]
        );
        this.searchView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x10 is set, and every mask in executeBindings includes it, so all three values
            // are refreshed.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 3 is accepted, and other ids return false.
        if (3 == variableId) {
            setViewModel((SearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SearchViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x8 is part of all three masks, so a new view model re-reads and re-registers all
            // three LiveData values.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id has its own handler and bit. A whole-value change (field id 0)
        // returns true, so a rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onVisibleChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onStateChanged((androidx.lifecycle.MutableLiveData<com.fenvaza.mallcomm.views.AppSearchView.SearchListener>) object, fieldId);
        }
        return false;
    }
    // field id 0 means any property changed
    private boolean onTitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onVisibleChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Visible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onStateChanged(androidx.lifecycle.MutableLiveData<com.fenvaza.mallcomm.views.AppSearchView.SearchListener> State, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and zeroing the flags under the lock keeps a LiveData change that arrives
            // mid-pass for the next pass.
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelTitleGetValue = null;
        java.lang.Boolean viewModelVisibleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelVisible = null;
        com.fenvaza.mallcomm.items.views.SearchViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<com.fenvaza.mallcomm.views.AppSearchView.SearchListener> viewModelState = null;
        com.fenvaza.mallcomm.views.AppSearchView.SearchListener viewModelStateGetValue = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 = 0x10 | 0x8 | 0x1. The query is re-read on invalidate-all, a new view model or
            // a query change, but not when only the open state or callback changed.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        viewModelTitle = viewModel.getQuery();
                    }
                    // Registering under field 0 replaces the earlier query LiveData, and
                    // registering null drops the observation, so a null view model stops query
                    // updates.
                    updateLiveDataRegistration(0, viewModelTitle);


                    if (viewModelTitle != null) {
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
            }
            // 0x1a combines invalidate-all, the view model bit and the open-state bit 0x2.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        viewModelVisible = viewModel.getOpenState();
                    }
                    updateLiveDataRegistration(1, viewModelVisible);


                    if (viewModelVisible != null) {
                        viewModelVisibleGetValue = viewModelVisible.getValue();
                    }
            }
            // 0x1c combines invalidate-all, the view model bit and the callback bit 0x4. Example:
            // with only 0x4 set, this block runs and bindState is called, while the title and
            // visible blocks are skipped.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        viewModelState = viewModel.getSearchCallback();
                    }
                    updateLiveDataRegistration(2, viewModelState);


                    if (viewModelState != null) {
                        viewModelStateGetValue = viewModelState.getValue();
                    }
            }
        }
        // Each bind call uses the same mask as its read block, so a value that was not re-read is
        // not pushed. Null values from a null view model or an unset LiveData are still passed to
        // the adapter.
        if ((dirtyFlags & 0x19L) != 0) {
            AppSearchView.bindTitle(this.searchView, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            AppSearchView.bindState(this.searchView, viewModelStateGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            AppSearchView.bindVisible(this.searchView, viewModelVisibleGetValue);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel title
        0x2L: viewModel visible
        0x4L: viewModel state
        0x8L: viewModel
        0x10L: invalidate all
    flag mapping end*/
}
