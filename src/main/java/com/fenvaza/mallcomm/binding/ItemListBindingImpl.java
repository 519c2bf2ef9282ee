/*
 * Binds a list screen to three models. The empty state drives the empty view's visibility, title
 * and message; the list model drives the root background; the search model goes straight to the
 * included search bar. The four LiveData values are registered again on every pass, and a change
 * to any of them marks the binding dirty and triggers another pass. A single boolean serves as the
 * dirty state, so every pass rebinds everything and then binds the included search bar. The
 * lifecycle owner is passed down so the search bar observes its own LiveData.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.items.views.EmptyStateViewModel;
import com.fenvaza.mallcomm.items.views.SearchViewModel;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.views.LongSwipeRefreshLayout;
import com.mallcommapp.savills.R;

/**
 * Binding of a list screen (R.layout.item_list_fragment): the search bar follows the search model,
 * the empty view (its title and message) the empty state, and the screen's background the list
 * model.
 */
public class ItemListBindingImpl extends ItemListBinding {
    /**
     * Eight bound views. The root, slot 0, includes R.layout.item_list_view, whose binding lands
     * in slot 7.
     */
    private static final IncludedLayouts INCLUDES = new IncludedLayouts(8);
    static {
        INCLUDES.setIncludes(0, new String[] {"item_list_view"}, new int[] {7}, new int[] {R.layout.item_list_view});
    }
    private final LinearLayout emptyView;
    private final TextView titleView;
    private final TextView messageView;
    private BackgroundViewModel listModel;
    private boolean dirty = true;

    public ItemListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The bindings array is mapped once and handed to the private constructor, so the
        // superclass fields and the ones here refer to the same views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, INCLUDES, null));
    }

    private ItemListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one for each LiveData registered in executeBindings: visible, title,
        // message and background.
        super(bindingComponent, root, 4, (AppCompatImageView) bindings[4], (LinearLayout) bindings[3],
                (ItemListView) bindings[7], (RecyclerView) bindings[2], (LongSwipeRefreshLayout) bindings[1]);
        emptyView = (LinearLayout) bindings[3];
        titleView = (TextView) bindings[5];
        messageView = (TextView) bindings[6];
        setRootTag(root);
    }

    @Override
    public void setEmptyStateModel(EmptyStateViewModel emptyStateModel) {
        mEmptyStateModel = emptyStateModel;
        invalidateAll();
    }

    @Override
    public void setListModel(BackgroundViewModel listModel) {
        this.listModel = listModel;
        invalidateAll();
    }

    @Override
    public void setSearchModel(SearchViewModel searchModel) {
        mSearchModel = searchModel;
        // Goes straight to the search bar's binding without a rebind here, since executeBindings
        // never reads the search model.
        itemListView.setViewModel(searchModel);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        itemListView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending work in the included search bar counts as pending here.
        return dirty || itemListView.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change to any observed LiveData, in whichever slot, marks the whole screen for
        // rebinding.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        EmptyStateViewModel empty = mEmptyStateModel;
        // Registering on every pass moves the observers when a model is swapped. Registering null
        // for a missing model drops the old observer.
        updateLiveDataRegistration(0, empty == null ? null : empty.getVisible());
        updateLiveDataRegistration(1, empty == null ? null : empty.getTitle());
        updateLiveDataRegistration(2, empty == null ? null : empty.getMessage());
        updateLiveDataRegistration(3, listModel == null ? null : listModel.getBackground());
        if (empty != null) {
            // A null or false visibility hides the empty view with GONE, so it takes no space.
            emptyView.setVisibility(Boolean.TRUE.equals(empty.getVisible().getValue()) ? View.VISIBLE : View.GONE);
            titleView.setText(empty.getTitle().getValue());
            messageView.setText(empty.getMessage().getValue());
        }
        // A null background leaves the root's existing background in place.
        if (listModel != null && listModel.getBackground().getValue() != null)
            getRoot().setBackground(listModel.getBackground().getValue());
        executeBindingsOn(itemListView);
    }
}
