/*
 * Binds a prelogin form in a CoordinatorLayout to a FieldsViewModel whose LiveData map, keyed by
 * field name, feeds four included field layouts: two password fields and two checkboxes. A new
 * view model or a change in the observed map sets a dirty bit and requests a rebind.
 * executeBindings then looks up each included field's entry and hands it to its include, hiding
 * the policies checkbox and spacer when that key is absent. Finally it runs each include's own
 * pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner all fan out to the
 * four includes.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.prelogin.fields.FieldsViewModel;

public class PreloginFormBinding extends PreloginFormBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are eleven slots. The four includes sit inside the view at index 1 and take slots
        // 3 to 6: the two password layouts first, then the two checkbox layouts.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1, new String[] {"prelogin_field_password", "prelogin_field_password", "prelogin_field_checkbox", "prelogin_field_checkbox"},
                        new int[] {3, 4, 5, 6},
                        new int[] {R.layout.prelogin_field_password,
                                R.layout.prelogin_field_password,
                                R.layout.prelogin_field_checkbox,
                                R.layout.prelogin_field_checkbox});
        // These views are found by resource id rather than by binding tag, and they fill slots 7
        // to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.no_focus_view, 7);
        sViewsWithIds.put(R.id.passwordRequirementsCloud, 8);
        sViewsWithIds.put(R.id.progressBarPasswordNew, 9);
        sViewsWithIds.put(R.id.progressBarPasswordConfirm, 10);
    }
    // views
    @NonNull
    private final CoordinatorLayout rootLayout;
    @NonNull
    private final PreloginFieldPasswordBinding includePassword;
    @NonNull
    private final PreloginFieldPasswordBinding includeConfirm;
    @NonNull
    private final PreloginFieldCheckboxBinding includeMarketing;
    @NonNull
    private final PreloginFieldCheckboxBinding includeAgree;
    @NonNull
    private final Space spacer;

    public PreloginFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private PreloginFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one observed local field (id 0, the view model's field map). Slots go to the
        // base in this order: 1, 7, 8, then slot 10 before slot 9 for the two progress bars.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[1]
                , (View) bindings[7]
                , (LinearLayout) bindings[8]
                , (ProgressBar) bindings[10]
                , (ProgressBar) bindings[9]
        );
        this.fieldsContainer.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.includePassword = (PreloginFieldPasswordBinding) bindings[3];
        // Each include is registered as contained, so a rebind that the include requests is routed
        // through this binding.
        setContainedBinding(this.includePassword);
        this.includeConfirm = (PreloginFieldPasswordBinding) bindings[4];
        setContainedBinding(this.includeConfirm);
        this.includeMarketing = (PreloginFieldCheckboxBinding) bindings[5];
        setContainedBinding(this.includeMarketing);
        this.includeAgree = (PreloginFieldCheckboxBinding) bindings[6];
        setContainedBinding(this.includeAgree);
        this.spacer = (Space) bindings[2];
        this.spacer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This sets only the invalidate-all bit 0x4, which lies inside the 0x7 mask. It then
            // invalidates each include so all five layouts bind again on the next pass.
            dirtyFlags = 0x4L;
        }
        this.includePassword.invalidateAll();
        this.includeConfirm.invalidateAll();
        this.includeMarketing.invalidateAll();
        this.includeAgree.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any include counts as pending for the whole form.
        if (includePassword.hasPendingBindings()) {
            return true;
        }
        if (includeConfirm.hasPendingBindings()) {
            return true;
        }
        if (includeMarketing.hasPendingBindings()) {
            return true;
        }
        if (includeAgree.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The includes get the same lifecycle owner, because LiveData bound through data binding
        // is observed only while an owner is set.
        super.setLifecycleOwner(lifecycleOwner);
        includePassword.setLifecycleOwner(lifecycleOwner);
        includeConfirm.setLifecycleOwner(lifecycleOwner);
        includeMarketing.setLifecycleOwner(lifecycleOwner);
        includeAgree.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 8, the view model, is accepted, and other ids return false. A value of another
        // type throws on the cast.
        if (8 == variableId) {
            setViewModel((FieldsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable FieldsViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x2 marks the view model itself as changed, and the 0x7 mask picks it up.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the field map that executeBindings registers, so the cast
                // matches what was registered there.
                return onFieldsChanged((androidx.lifecycle.MutableLiveData<java.util.HashMap<java.lang.String, com.fenvaza.mallcomm.prelogin.fields.Field>>) object, fieldId);
        }
        return false;
    }
    // field id 0 means any property changed
    private boolean onFieldsChanged(androidx.lifecycle.MutableLiveData<java.util.HashMap<java.lang.String, com.fenvaza.mallcomm.prelogin.fields.Field>> Fields, int fieldId) {
        // Only a whole-value change (id 0) sets 0x1 and returns true, which makes ViewDataBinding
        // schedule a rebind. Other ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags under the lock means a map change that arrives
            // mid-pass sets new bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.fenvaza.mallcomm.prelogin.fields.Field viewModelFieldsGetValuePasswordNew = null;
        com.fenvaza.mallcomm.prelogin.fields.FieldsViewModel viewModel = this.viewModel;
        int agreeToPoliciesVisibility = 0;
        java.util.HashMap<java.lang.String, com.fenvaza.mallcomm.prelogin.fields.Field> viewModelFieldsGetValue = null;
        com.fenvaza.mallcomm.prelogin.fields.Field viewModelFieldsGetValuePasswordConfirm = null;
        com.fenvaza.mallcomm.prelogin.fields.Field viewModelFieldsGetValueMarketing = null;
        boolean viewModelFieldsContainsKeyAgreeToPolicies = false;
        androidx.lifecycle.LiveData<java.util.HashMap<java.lang.String, com.fenvaza.mallcomm.prelogin.fields.Field>> viewModelFields = null;
        com.fenvaza.mallcomm.prelogin.fields.Field viewModelFieldsGetValueAgreeToPolicies = null;

        // 0x7 covers the field map, the view model and invalidate-all, so any one of them
        // refetches the whole map and updates every include.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // A null view model leaves the LiveData null, and registering null in the next
                    // step drops any earlier observation of field 0.
                    viewModelFields = viewModel.getFieldMap();
                }
                // The map is observed under local field 0, replacing whatever was observed there,
                // so later map updates arrive through onFieldChange case 0.
                updateLiveDataRegistration(0, viewModelFields);


                if (viewModelFields != null) {
                    viewModelFieldsGetValue = viewModelFields.getValue();
                }


                // With a null map every Field stays null and the policies key counts as absent, so
                // each include receives null and the checkbox and spacer are hidden. A key missing
                // from a non-null map also yields null from get.
                if (viewModelFieldsGetValue != null) {
                    viewModelFieldsContainsKeyAgreeToPolicies = viewModelFieldsGetValue.containsKey("agree_to_policies");
                    viewModelFieldsGetValuePasswordConfirm = viewModelFieldsGetValue.get("password_confirm");
                    viewModelFieldsGetValuePasswordNew = viewModelFieldsGetValue.get("password_new");
                    viewModelFieldsGetValueAgreeToPolicies = viewModelFieldsGetValue.get("agree_to_policies");
                    viewModelFieldsGetValueMarketing = viewModelFieldsGetValue.get("marketing");
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelFieldsContainsKeyAgreeToPolicies) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


            // the policies checkbox and its spacer are shown only when that field exists
            agreeToPoliciesVisibility = ((viewModelFieldsContainsKeyAgreeToPolicies) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a map holding only "password_new" and "password_confirm" gives both password
        // includes their Field, passes null to both checkbox includes, and sets the policies row
        // and spacer to GONE.
        if ((dirtyFlags & 0x7L) != 0) {
            this.includePassword.setViewModel(viewModelFieldsGetValuePasswordNew);
            this.includeConfirm.setViewModel(viewModelFieldsGetValuePasswordConfirm);
            this.includeMarketing.setViewModel(viewModelFieldsGetValueMarketing);
            this.includeAgree.setViewModel(viewModelFieldsGetValueAgreeToPolicies);
            this.includeAgree.getRoot().setVisibility(agreeToPoliciesVisibility);
            this.spacer.setVisibility(agreeToPoliciesVisibility);
        }
        // The includes bind after their view models are set above, so they show the new fields
        // within this same pass.
        executeBindingsOn(includePassword);
        executeBindingsOn(includeConfirm);
        executeBindingsOn(includeMarketing);
        executeBindingsOn(includeAgree);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel fields
        0x2L: viewModel
        0x4L: invalidate all
        0x8L: "agree_to_policies" missing
        0x10L: "agree_to_policies" present
    flag mapping end*/
}
