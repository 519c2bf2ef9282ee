/*
 * Wires a RecyclerView to a vertical linear layout and an ItemListAdapter, lets the binder attach
 * once the adapter is in place, then sets the first items; setItems later replaces the list.
 */
package com.fenvaza.mallcomm.items.views;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemListAdapter;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import java.util.List;

public class ListController {
    private ItemListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ListController(Context context, LifecycleOwner lifecycleOwner, RecyclerView target, ItemBinder factory, List<ViewItem> items) {
        layoutManager = new LinearLayoutManager(context);
        adapter = new ItemListAdapter(context, lifecycleOwner, factory);

        target.setLayoutManager(layoutManager);
        target.setHasFixedSize(false);
        target.setAdapter(adapter);
        // Runs after setAdapter so the binder sees the view already holding this adapter.
        factory.attach(context, target, adapter);

        adapter.setItems(items);
    }

    public void setItems(List<ViewItem> items) {
        adapter.setItems(items);
    }
}
