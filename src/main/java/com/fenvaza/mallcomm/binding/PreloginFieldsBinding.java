/*
 * Abstract binding base that keeps a FieldsViewModel for subclasses. It exposes the layout's
 * LinearLayout as a public final container, which the constructor sets once ViewDataBinding is
 * initialized.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PreloginFieldsBinding extends ViewDataBinding {
    protected com.fenvaza.mallcomm.prelogin.fields.FieldsViewModel viewModel;
    @NonNull
    public final LinearLayout container;

    protected PreloginFieldsBinding(Object bindingComponent, View root, int localFieldCount
            ,LinearLayout container
            , View detail
            ) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }
}
