/*
 * Holds the registration form's views, which the constructor takes and stores as final fields, and
 * a FieldsViewModel slot for subclasses. localFieldCount goes to ViewDataBinding and sets how many
 * observables a subclass can register.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.prelogin.fields.FieldsViewModel;

/** The registration form's binding: its field container, the password helpers and its view model. */
public abstract class PreloginFormBase extends ViewDataBinding {
    @NonNull
    public final LinearLayout fieldsContainer;
    @NonNull
    public final View noFocus;
    @NonNull
    public final LinearLayout passwordRequirementsCloud;
    @NonNull
    public final ProgressBar progressBarPasswordConfirm;
    @NonNull
    public final ProgressBar progressBarPasswordNew;
    /**
     * Protected and unset here; a subclass assigns it.
     */
    protected FieldsViewModel viewModel;

    protected PreloginFormBase(Object bindingComponent, View root, int localFieldCount, LinearLayout fieldsContainer, View noFocus,
                               LinearLayout passwordRequirementsCloud, ProgressBar progressBarPasswordConfirm, ProgressBar progressBarPasswordNew) {
        super(bindingComponent, root, localFieldCount);
        this.fieldsContainer = fieldsContainer;
        this.noFocus = noFocus;
        this.passwordRequirementsCloud = passwordRequirementsCloud;
        this.progressBarPasswordConfirm = progressBarPasswordConfirm;
        this.progressBarPasswordNew = progressBarPasswordNew;
    }
}
