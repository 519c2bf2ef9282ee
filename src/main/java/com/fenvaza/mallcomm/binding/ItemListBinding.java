/*
 * Abstract data-binding base for a list screen that binds search, empty-state and list models. It
 * also nests a child binding for the list view. The constructor stores that child in a public
 * field and then registers it as contained, so this parent binding manages it.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.items.views.EmptyStateViewModel;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.items.views.SearchViewModel;
import com.fenvaza.mallcomm.views.LongSwipeRefreshLayout;

public abstract class ItemListBinding extends ViewDataBinding {
    public final ItemListView itemListView;
    protected SearchViewModel mSearchModel;
    protected EmptyStateViewModel mEmptyStateModel;

    public abstract void setEmptyStateModel(EmptyStateViewModel emptyStateModel);

    public abstract void setListModel(BackgroundViewModel listModel);

    public abstract void setSearchModel(SearchViewModel searchModel);

    protected ItemListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              AppCompatImageView emptyImage, LinearLayout emptyView, ItemListView itemListView, RecyclerView itemList, LongSwipeRefreshLayout itemListRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemListView = itemListView;
        // Registers the nested binding with this one, so rebinds that the child requests are
        // routed through this parent.
        setContainedBinding(itemListView);
    }
}
