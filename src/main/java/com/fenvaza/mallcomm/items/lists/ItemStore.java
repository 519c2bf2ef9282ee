/*
 * Joins ItemGroups into one flat list for an adapter. Positions, counts and subscriptions run
 * across the groups in the order they were added. Each group contributes its visible count, which
 * is at most 1 when it is collapsed. Clearing, filtering and expand changes notify the attached
 * adapter with a full data-set change; adding a group sends no notification.
 */
package com.fenvaza.mallcomm.items.lists;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;
import com.fenvaza.mallcomm.k0.c.Filter;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class ItemStore implements Source<ViewItem> {
    private ItemListAdapter adapter;
    private List<ItemGroup> groups;

    public ItemStore() {
        this.groups = new ArrayList<>();
    }

    public void clear() {
        this.groups.clear();
        this.notifyChanged();
    }

    public ItemGroup addGroup() {
        ItemGroup group = new ItemGroup(this);
        this.groups.add(group);
        // No notification is sent here, so a group filled after the adapter is bound appears on
        // the next notifyChanged.
        return group;
    }

    public void filterGroups(Filter filter)
    {
        for (ItemGroup group : groups)
        {
            group.filter(filter);
        }
    }

    // Maps a flat list position to the group that holds it
    public ViewItem getItem(int index) {
        // start and end bound the current group. With counts 3 and 2, index 4 gives end=5 and the
        // group's item 1.
        int end = 0;
        int start = 0;
        for (ItemGroup group : groups) {
            end += group.getCount();

            if (index < end) {
                return group.getItem(index - start);
            }

            start = end;
        }
        // A position past the end returns ViewItem.EMPTY instead of throwing.
        return ViewItem.EMPTY;
    }

    public int getCount() {
        int count = 0;
        for (ItemGroup group : groups) {
            count += group.getCount();
        }
        return count;
    }

    public void notifyChanged() {
        // Until an adapter is attached, changes are kept but not announced.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Neither argument is used; any change refreshes the whole list.
     */
    void onExpandChanged(ItemGroup group, boolean expanded) {

        notifyChanged();
    }

    void onFilterChanged(ItemGroup group, Filter filter) {
        notifyChanged();
    }

    public void setAdapter(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {
        for(ItemGroup group : groups) {
            group.subscribe(listener);
        }
    }
}
