/*
 * Holds the search bar's AppSearchView, passed in through the constructor, and a SearchViewModel
 * slot. How a model reaches the view is left to the subclass's setViewModel.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.items.views.SearchViewModel;
import com.fenvaza.mallcomm.views.AppSearchView;

/**
 * Base binding of the search bar row (R.layout.search_view): the search view and its model.
 */
public abstract class SearchViewBase extends ViewDataBinding {
    @NonNull
    public final AppSearchView searchView;
    protected SearchViewModel viewModel;

    protected SearchViewBase(Object bindingComponent, View root, int localFieldCount, AppSearchView searchView) {
        super(bindingComponent, root, localFieldCount);
        this.searchView = searchView;
    }

    public abstract void setViewModel(@Nullable SearchViewModel viewModel);
}
