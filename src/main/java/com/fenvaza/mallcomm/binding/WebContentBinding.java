/*
 * Abstract binding base that keeps a ListItemModel view model for subclasses and exposes the
 * layout's WebContentView as a public final field, set once after ViewDataBinding's constructor
 * has run.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.views.WebContentView;

public abstract class WebContentBinding extends ViewDataBinding {
    protected com.fenvaza.mallcomm.view.models.ListItemModel viewModel;
    @NonNull
    public final WebContentView contentView;

    protected WebContentBinding(Object bindingComponent, View root, int localFieldCount
            ,WebContentView contentView
            ) {
        super(bindingComponent, root, localFieldCount);
        this.contentView = contentView;
    }
}
