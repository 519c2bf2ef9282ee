/*
 * Gathers data, a binder and a lifecycle owner through separate setters, each of which reruns
 * updateAdapter; once all three exist it maps the data to view items and creates a ListController,
 * reusing it for every later update.
 */
package com.fenvaza.mallcomm.items.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Binds a collection of data into an item list that can be bound into a {@link RecyclerView}
 */
public class ListView extends RecyclerView {
    private ListController controller;
    private ItemBinder factory;
    private LifecycleOwner lifecycleOwner;
    private Collection<?> items;

    public ListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(Object obj) {
        // A collection is used as is, any other object is wrapped as a one-element list, and null
        // clears the data.
        if (obj instanceof Collection) {
            items = (Collection<?>) obj;
        } else if (obj != null) {
            items = Collections.singletonList(obj);
        } else {
            items = null;
        }
        updateAdapter();
    }

    public void setFactory(ItemBinder factory) {
        // The first non-null binder stays for the view's life; later ones are ignored.
        if (this.factory == null) {
            this.factory = factory;
            updateAdapter();
        }
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (this.lifecycleOwner == null) {
            this.lifecycleOwner = lifecycleOwner;
            updateAdapter();
        }
    }

    public void updateAdapter() {
        // With an input missing, an existing list is emptied instead of keeping stale rows; before
        // the controller exists nothing happens.
        if (items == null || factory == null || lifecycleOwner == null) {
            if (controller != null) {
                controller.setItems(Collections.<ViewItem>emptyList());
            }
            return;
        }

        List<ViewItem> itemsList = new ArrayList<>();
        for (Object item : items) {
            ViewItem viewItem = factory.toItem(item);
            // Null mappings are skipped, so the adapter never receives null items.
            if (viewItem != null) {
                itemsList.add(viewItem);
            }
        }

        if (controller == null) {
            controller = new ListController(getContext(), lifecycleOwner, this, factory, itemsList);
        } else {
            controller.setItems(itemsList);
        }
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
