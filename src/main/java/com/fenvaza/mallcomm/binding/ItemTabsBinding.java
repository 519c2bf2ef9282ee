package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.k0.c.TabsViewModel;
import com.fenvaza.mallcomm.views.TabActionView;

/**
 * Binding of a tab strip row (R.layout.item_tabs): the model's tab titles, selected index and tab
 * action.
 */
public class ItemTabsBinding extends ViewDataBinding {
    private final TabActionView tabsView;
    private TabsViewModel model;
    private boolean dirty = true;

    public ItemTabsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        tabsView = (TabActionView) root;
        tabsView.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 3)
            return false;
        model = (TabsViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        updateLiveDataRegistration(0, model == null ? null : model.getTabTitles());
        updateLiveDataRegistration(1, model == null ? null : model.getSelectedIndex());
        updateLiveDataRegistration(2, model == null ? null : model.getTabAction());
        if (model == null)
            return;
        tabsView.setTabTitles(model.getTabTitles().getValue());
        tabsView.setSelectedIndex(model.getSelectedIndex().getValue());
        tabsView.setTabAction(model.getTabAction().getValue());
    }
}
