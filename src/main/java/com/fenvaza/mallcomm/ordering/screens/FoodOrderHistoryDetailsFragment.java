/*
 * Shows one past order, found by its reference, as an order summary, a note row and a dispute row.
 * onLongRefresh first loads the shop context for the local id, then fetches the order from the
 * server. It merges the response into the context's cached copy of that order when one exists, and
 * otherwise uses the response itself. newInstance stores the local id and reference that
 * restoreArgs reads; without a reference, onResume notifies navigation and the refresh builds
 * nothing.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ApiRequests;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.ordering.viewmodel.DisputeItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

public class FoodOrderHistoryDetailsFragment extends ListDetailsFragment {
    private ShopContext shopContext;
    private final ItemsBinder itemsBinder = new ItemsBinder();

    private int localId;
    /**
     * Reference of the order shown; null or empty means there is nothing to display.
     */
    private String orderRef;

    public FoodOrderHistoryDetailsFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_HISTORY_DETAILS");
    }

    @Override
    public void onResume() {
        super.onResume();

        String orderRef = this.orderRef;
        // Null and empty references both make navigation treat this screen as changed.
        if (orderRef == null || orderRef.isEmpty()) {
            NavigationManager.getInstance().notifyFragmentChanged(this);
            return;
        }
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();

        ShopContext shopContext = this.shopContext;
        if (shopContext == null)
        {
            ApiClient
                    .getInstance()
                    .loadContext(localId, shop -> {
                        this.shopContext = shop;
                        // A loaded context reruns the refresh to reach the order request; a null
                        // one just stops the spinner.
                        if (shop != null) onLongRefresh(); else stopRefreshing();
                    });

            return;
        }

        String orderRef = this.orderRef;
        // A null reference returns, with the refresh indicator stopped.
        if (orderRef == null) {
            stopRefreshing();
            return;
        }

        ApiRequests
                .OrderRequests
                .getOrder(shopContext, orderRef)
                .then(result -> {
                    try {
                        if (result.isSuccess() && result.getData() != null) {
                            // The order cached in the context is preferred, so merging updates the
                            // context's own copy; the response is used only when none is cached.
                            Order order = shopContext.findOrder(orderRef);
                            if (order == null) {
                                order = result.getData();
                            }

                            if (order != null) {
                                // The basket is taken before merging, from whichever order was
                                // chosen.
                                Basket basket = order.getEntity();

                                order.mergeFrom(result.getData());

                                ListBuilder builder = new ListBuilder(this, itemsBinder);

                                builder.reset();
                                builder.addItem(new OrderSummaryItem(shopContext, order, basket));
                                builder.addItem(new OrderNoteItem(shopContext));
                                builder.addItem(new DisputeItem(shopContext, order));
                                builder.commit();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception while building rows is logged, and the spinner is still
                        // stopped below.
                        MallcommApplication.logException(ex);
                    }

                    // This runs on success, on failure and after a caught exception, so the
                    // spinner stops whatever the result.
                    stopRefreshing();
                });

    }

    @Override
    public String createTitle() {
        // A missing reference concatenates as the text null, giving
        // FOOD_ORDER_HISTORY_DETAILS/null.
        return "FOOD_ORDER_HISTORY_DETAILS/" + this.orderRef;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);

        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));

        this.localId = args.getInt("localid");
        // Both keys must match the ones newInstance writes; a missing string key gives null.
        this.orderRef = args.getString("orderRef");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    public static FoodOrderHistoryDetailsFragment newInstance(String category, int localId, String orderRef) {
        FoodOrderHistoryDetailsFragment fragment = new FoodOrderHistoryDetailsFragment();
        Bundle args = ItemFragment.newArgs(null, category);

        args.putInt("localid", localId);
        args.putString("orderRef", orderRef);

        fragment.setArguments(args);

        return fragment;
    }
}
