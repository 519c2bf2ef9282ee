/*
 * RecyclerView adapter base that hands view holder creation to an ItemBinder and leaves binding to
 * each holder's own bind method. Subclasses provide item storage through getItem, getItemCount and
 * subscribe. A ViewItem's type doubles as the view type, so the binder receives it in
 * createViewHolder. Items with nonzero flags report their packed stableId as the item id.
 */
package com.fenvaza.mallcomm.k0.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;

public abstract class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements Source<ViewItem> {

    protected final LayoutInflater inflater;
    protected final ItemBinder binder;
    protected final LifecycleOwner lifecycleOwner;

    public ItemAdapter(Context context, LifecycleOwner lifecycleOwner, ItemBinder binder) {

        inflater = LayoutInflater.from(context);
        this.binder = binder;
        this.lifecycleOwner = lifecycleOwner;
    }

    public abstract ViewItem getItem(int i);

    @Override
    public long getItemId(int position) {

        ViewItem item = getItem(position);

        // Flags of 0 mark an item without a stable id, so it gets the default id,
        // RecyclerView.NO_ID. This only matters when stable ids are enabled on the adapter.
        if (item.getFlags() == 0) {
            return super.getItemId(position);
        } else {
            return item.getStableId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    public ItemBinder getBinder() {
        return binder;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(this, position, getItem(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binder.createViewHolder(inflater, parent, viewType);
    }

    @Override
    public abstract void subscribe(Listener<ViewItem> listener);
}
