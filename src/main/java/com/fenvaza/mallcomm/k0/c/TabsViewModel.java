/*
 * Turns a CategoryFilter's options into a tab strip model: one (label, value) pair per option in
 * list order, with the first tab selected and a tab action that reacts to taps. A tapped index is
 * written to selectedIndex and then used to fetch the option at the same position, which goes to
 * the callback. This depends on tab positions matching filter.options. The constructor's index is
 * the id reported through IdProvider.
 */
package com.fenvaza.mallcomm.k0.c;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.items.views.CallbackItem;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.views.TabActionView;

import java.util.ArrayList;
import java.util.List;

public class TabsViewModel implements IdProvider {

    private final MutableLiveData<List<Pair<String, String>>> tabTitles = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private final MutableLiveData<TabActionView.TabAction> tabAction = new MutableLiveData<TabActionView.TabAction>();

    private int id = 0;

    public TabsViewModel(int index, CategoryFilter filter, CallbackItem.ItemCallback callback) {

        id = index;

        List<Pair<String, String>> titles = new ArrayList<>();

        // Titles are built only once, so options added to the filter later get no tab.
        for (SelectableOption option : filter.options) {
            titles.add(new Pair(option.getLabel(), option.getValue()));
        }


        tabTitles.setValue(titles);
        // Selection starts at index 0 even when the filter has no options.
        selectedIndex.setValue(0);

        tabAction.setValue((tabIndex, title, name) -> {
            // when you change the tab, change the selected index and call the callback
            selectedIndex.setValue(tabIndex);
            callback.onItemSelected(filter.options.get(tabIndex));
        });
    }

    public MutableLiveData<List<Pair<String, String>>> getTabTitles() {
        return tabTitles;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<TabActionView.TabAction> getTabAction() {
        return tabAction;
    }

    @Override
    public int getId() {
        return id;
    }
}
