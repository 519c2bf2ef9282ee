/*
 * Stores the category given under variable id 2 for other code to read through getCategory. It
 * draws nothing itself: invalidateAll and executeBindings do no work, and hasPendingBindings
 * always returns false.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.model.Category;

/**
 * Binding of a quick share category button (R.layout.quick_share_category_button): holds the
 * button's category (variable 2); DashboardIconBinder draws its label, icon and badge.
 */
public class QuickShareCategoryButtonBinding extends ViewDataBinding {
    private Category category;

    public QuickShareCategoryButtonBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root's tag is cleared before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false and leaves the category as it was; a value that is not a
        // Category throws ClassCastException.
        if (variableId != 2)
            return false;
        category = (Category) variable;
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
