/*
 * Abstract binding base that keeps a ProductSummaryViewModel for subclasses and exposes the
 * layout's WebImageView as a public final field. The field is stored after the component, root and
 * observed-field count are passed to ViewDataBinding.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.ordering.viewmodel.ProductSummaryViewModel;
import com.fenvaza.mallcomm.views.WebImageView;

public abstract class WebImageBinding extends ViewDataBinding {
    protected ProductSummaryViewModel viewModel;
    @NonNull
    public final WebImageView imageView;

    protected WebImageBinding(Object bindingComponent, View root, int localFieldCount
            ,WebImageView imageView
            ) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }
}
