/*
 * Fetches all of the user's orders on each refresh and lists one header row per order. It walks
 * the returned list from its end. A failed or empty answer still commits an empty list, so old
 * rows are cleared, and the indicator stops in every branch once the request answers.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderHeaderItem;
import com.fenvaza.mallcomm.requests.ApiRequests;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;

import java.util.List;

/**
 * The user's food orders from every shop, newest first, one header row each; a row opens the
 * order's details.
 */
public class FoodOrderHistoryFragment extends ListDetailsFragment {
    private final ItemsBinder itemsBinder = new ItemsBinder();

    public FoodOrderHistoryFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_HISTORY");
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        ApiRequests.OrderRequests.getAll().then(result -> {
            // A new builder is made for each answer.
            ListBuilder builder = new ListBuilder(this, itemsBinder);
            builder.reset();
            if (result.isSuccess() && result.getData() != null) {
                List<Order> orders = result.getData().getItems();
                // Walks the list backwards: returned orders A, B, C give rows C, B, A.
                for (int i = orders.size() - 1; i >= 0; i--) {
                    // Null entries get no row.
                    if (orders.get(i) != null) {
                        builder.addItem(new OrderHeaderItem(orders.get(i)));
                    }
                }
            }
            // Commits even when nothing was added, replacing any earlier rows.
            builder.commit();
            stopRefreshing();
        });
    }

    @Override
    public String createTitle() {
        // Unlike the shop screens, this title carries no id.
        return "FOOD_ORDER_HISTORY";
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);

        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    public static FoodOrderHistoryFragment newInstance(String category) {
        FoodOrderHistoryFragment fragment = new FoodOrderHistoryFragment();
        // Only the standard item arguments are needed; no shop id is stored.
        fragment.setArguments(ItemFragment.newArgs(null, category));
        return fragment;
    }
}
