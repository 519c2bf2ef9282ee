/*
 * Adapts an ItemStore for a RecyclerView: counts and rows come straight from the store. The store
 * is handed this adapter, so its changes trigger notifyDataSetChanged.
 */
package com.fenvaza.mallcomm.items.lists;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.ValueListener;
import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ViewItem;

public class ItemListAdapter extends ItemAdapter {
    private ItemStore store;

    public ItemListAdapter(Context context, LifecycleOwner lifecycleOwner, ItemBinder binder, ItemStore store) {
        super(context, lifecycleOwner, binder);
        this.store = store;
        // This back-link lets the store announce clears, filters and expand changes.
        this.store.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        return this.store.getCount();
    }

    @Override
    public ViewItem getItem(int pos) {
        return this.store.getItem(pos);
    }

    public void setSource(ItemStore items) {
        this.store = items;
        this.store.setAdapter(this);
        // A full refresh is used because the new store may share nothing with the old one.
        notifyDataSetChanged();
    }

    public void showItemPopup(ItemGroup source, ViewItem anchorItem, View anchor, ValueListener<Boolean> callback) {
        source.showPopup(getInflater(),getLifecycleOwner(),getBinder(), anchorItem, anchor, callback);
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {
        // Subscribers see the rows of whatever store is current at the time of the call.
        this.store.subscribe(listener);
    }
}
