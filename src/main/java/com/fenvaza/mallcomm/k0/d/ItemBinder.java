/*
 * Strategy the item adapters rely on: it builds holders for a view type, sets up a RecyclerView
 * with an adapter, and wraps raw payloads as ViewItems.
 */
package com.fenvaza.mallcomm.k0.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemBinder {

    public abstract ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void attach(Context context, RecyclerView recyclerView, ItemAdapter adapter);

    public abstract ViewItem toItem(Object payload);
}
