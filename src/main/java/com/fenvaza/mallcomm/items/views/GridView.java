/*
 * Collects data, a binder and a lifecycle owner through separate setters, each of which reruns
 * updateAdapter. Only once all three are present does it map the data to view items and build a
 * GridController, which it keeps and reuses for later data.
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
public class GridView extends RecyclerView {
    GridController controller;
    private ItemBinder factory;
    private LifecycleOwner lifecycleOwner;
    private Collection<?> items;
    /**
     * An ItemsBundle's layout replaces this, but the span count is read only when the controller
     * is first built, so later bundles do not change the column count.
     */
    private SpanSpec spanSpec = new SpanSpec(0, 3);

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(Object obj) {
        // A bundle brings a span spec with its items; any other collection is used as is, a lone
        // object becomes a one-element list, and null clears the data.
        if (obj instanceof ItemsBundle) {
            ItemsBundle data = (ItemsBundle) obj;
            spanSpec = data.layout;
            items = data.items;
        } else if (obj instanceof Collection) {
            items = (Collection<?>) obj;
        } else if (obj != null) {
            items = Collections.singletonList(obj);
        } else {
            items = null;
        }
        updateAdapter();
    }

    public void setFactory(ItemBinder factory) {
        // Only the first non-null binder is kept; later calls are ignored.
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
        // While any input is missing, an existing grid is emptied rather than left showing stale
        // items.
        if (items == null || factory == null || lifecycleOwner == null) {
            if (controller != null) {
                controller.setItems(Collections.<ViewItem>emptyList());
            }
            return;
        }

        List<ViewItem> itemsList = new ArrayList<>();
        for (Object item : items) {
            ViewItem viewItem = factory.toItem(item);
            // Objects the binder maps to null are dropped, so three inputs with one unmapped give
            // two cells.
            if (viewItem != null) {
                itemsList.add(viewItem);
            }
        }

        if (controller == null) {
            controller = new GridController(getContext(), lifecycleOwner, this, spanSpec.getSpanCount(), factory, itemsList);
        } else {
            controller.setItems(itemsList);
        }
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
