/*
 * Holds one group of rows inside an ItemStore, with an optional filter and an expanded or
 * collapsed state. Every added item stays in allItems; when a filter hides some, the rest are
 * copied to filteredItems. visibleItems points at whichever list applies and drives counting,
 * lookup and subscription. Filtering and toggling both report back to the owning store, which
 * refreshes its adapter. showPopup opens a popup under a row listing the group's other visible
 * items.
 */
package com.fenvaza.mallcomm.items.lists;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.LifecycleOwner;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.binding.FilterPopupBinding;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;
import com.fenvaza.mallcomm.util.ValueListener;
import com.fenvaza.mallcomm.k0.c.Filter;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup implements Source<ViewItem> {
    /**
     * The store that created this group; it is told about each filter and expand change.
     */
    private ItemStore owner;
    private List<ViewItem> allItems;
    private List<ViewItem> filteredItems;

    private List<ViewItem> visibleItems;
    private boolean expanded = true;

    ItemGroup(ItemStore owner) {
        this.owner = owner;
        this.allItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        // addItem always keeps the item in allItems, and while a filter is active also shows it
        // in the filtered list.
        this.visibleItems = allItems;
    }

    private static void animateHeight(View view, int toheight) {
        // The height grows from 1 pixel, not 0, to the target. Each frame writes the new value
        // into the layout params and requests a layout.
        ValueAnimator anim = ValueAnimator.ofInt(1, toheight);
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = val;
            view.requestLayout();
        });
        anim.setDuration(250);
        anim.start();
    }

    public ItemGroup addItem(ViewItem item) {
        this.allItems.add(item);
        // When visibleItems is allItems one add is enough. Otherwise the item is also appended to
        // the filtered list without being tested against the filter.
        if (this.visibleItems != this.allItems)
            this.visibleItems.add(item);
        return this;
    }

    public ItemGroup collapse()
    {
        // Collapses only an expanded group; an already collapsed group is left alone and the store
        // is not notified.
        if(this.isExpanded())
        {
            this.toggle();
        }
        return this;
    }

    public void filter(Filter filter) {
        if (filter == null) {
            // A null filter shows every item.
            this.visibleItems = this.allItems;
        } else {
            // The filtered list is rebuilt from allItems each time, so successive filters replace
            // each other rather than stacking.
            filteredItems.clear();
            for (ViewItem item : allItems) {
                if (filter.matches(item)) {
                    filteredItems.add(item);
                }
            }

            // With 4 items and 3 matches, visibleItems becomes filteredItems; if all 4 match it
            // points back at allItems. In that case later addItem calls show new items without
            // testing them.
            if (filteredItems.size() != allItems.size()) {
                this.visibleItems = filteredItems;
            } else {
                this.visibleItems = allItems;
            }
        }

        // The store is notified even when the visible set did not change.
        owner.onFilterChanged(this, filter);
    }

    public ViewItem getItem(int index) {
        // The index counts visible items only. A collapsed group has a count of at most 1, so
        // ItemStore.getItem only ever asks it for index 0.
        return visibleItems.get(index);
    }

    // A collapsed group only shows its first item
    public int getCount() {
        if (this.expanded)
            return this.visibleItems.size();
        else
            return this.visibleItems.size() > 0 ? 1 : 0;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * The popup lists the payloads of the visible items other than the anchor row's, bound through
     * the same binder as the list.
     */
    void showPopup(LayoutInflater inflater, LifecycleOwner lifecycleOwner, ItemBinder binder, ViewItem anchorItem, View anchorView, ValueListener<Boolean> callback) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        FilterPopupBinding binding = FilterPopupBinding.inflate(inflater, layout, true);
        binding.setLifecycleOwner(lifecycleOwner);
        binding.setBinder(binder);
        binding.setItems(CollectionUtils.mapThenFilter(this.visibleItems, ViewItem::getPayload, x -> x != anchorItem.getPayload()));

        int width = anchorView.getWidth();
        // The height is derived from the anchor's width: an anchor 900 px wide gives 900 * 2 / 3 =
        // 600 px.
        int height = anchorView.getWidth() * 2 / 3;

        PopupWindow popupWindow = new PopupWindow(
                layout, width, height, true);

        popupWindow.showAsDropDown(anchorView);
        // The callback gets true right after the popup opens and false when it is dismissed.
        popupWindow.setOnDismissListener(() -> callback.onValue(false));

        callback.onValue(true);

        // The popup opens at full size and its content animates from 1 px to that height.
        animateHeight(layout, height);
    }

    public boolean toggle() {
        this.expanded = !this.expanded;
        // The state is flipped before the store is told, so its refresh already sees the new
        // count.
        this.owner.onExpandChanged(this, this.expanded);
        return this.expanded;
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {
        // Visits every visible item even when the group is collapsed, unlike getCount and getItem.
        for (ViewItem v : this.visibleItems) {
            listener.onEvent(v);
        }
    }
}
