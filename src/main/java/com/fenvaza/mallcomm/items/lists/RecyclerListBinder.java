/*
 * Wires one RecyclerView to an ItemStore through a vertical LinearLayoutManager and an
 * ItemListAdapter with stable ids, then attaches the binder to both. The owning fragment keeps the
 * binder to swap stores, to save scroll state through the layout manager and to open filter popups
 * anchored on a row.
 */
package com.fenvaza.mallcomm.items.lists;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.util.ValueListener;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ViewItem;

public class RecyclerListBinder {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ItemListAdapter adapter;

    public RecyclerListBinder(Context context, LifecycleOwner lifecycleOwner, RecyclerView recyclerView, ItemBinder binder, ItemStore store) {
        this.recyclerView = recyclerView;
        this.layoutManager = new LinearLayoutManager(context);
        this.adapter = new ItemListAdapter(context, lifecycleOwner, binder, store);

        // Stable ids let showPopupAt find a row's view holder with findViewHolderForItemId.
        this.adapter.setHasStableIds(true);

        this.recyclerView.setLayoutManager(this.layoutManager);
        // The size is not fixed because the item count changes with filtering and collapsing.
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setAdapter(this.adapter);

        binder.attach(context, recyclerView, adapter);
    }

    public ItemListAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setItemSource(ItemStore items) {
        adapter.setSource(items);
    }

    public void showPopupAt(ItemGroup source, ValueListener<Boolean> callback) {
        // The anchor is the group's first row. If the group is empty or that row has no attached
        // view holder, nothing opens and the callback is never called.
        if (source.getCount() > 0) {
            ViewItem item = source.getItem(0);
            RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForItemId(item.getStableId());

            if (viewHolder != null) {
                this.adapter.showItemPopup(source, item, viewHolder.itemView, callback);
            }
        }
    }
}
