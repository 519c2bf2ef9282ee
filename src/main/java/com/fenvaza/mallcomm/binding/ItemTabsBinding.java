/*
 * Binds a tab strip to a TabsViewModel, observing its titles, selected index and tab action in
 * slots 0 to 2, so a change to any of them rebinds the strip. The three registrations come before
 * the null check. Binding no model therefore stops observing the previous one and leaves the strip
 * as it was.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.fenvaza.mallcomm.k0.c.TabsViewModel;
import com.fenvaza.mallcomm.views.TabActionView;

/**
 * Binding of a tab strip row (R.layout.item_tabs): the model's tab titles, selected index and tab
 * action.
 */
public class ItemTabsBinding extends RowBinding<TabsViewModel> {
    private final TabActionView tabsView;

    public ItemTabsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3, TabsViewModel.class);
        tabsView = (TabActionView) root;
        tabsView.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void bindItem() {
        updateLiveDataRegistration(0, item == null ? null : item.getTabTitles());
        updateLiveDataRegistration(1, item == null ? null : item.getSelectedIndex());
        updateLiveDataRegistration(2, item == null ? null : item.getTabAction());
        if (item == null)
            return;
        tabsView.setTabTitles(item.getTabTitles().getValue());
        tabsView.setSelectedIndex(item.getSelectedIndex().getValue());
        tabsView.setTabAction(item.getTabAction().getValue());
    }
}
