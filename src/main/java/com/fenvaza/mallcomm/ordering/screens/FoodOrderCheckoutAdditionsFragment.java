/*
 * Checkout screen that lists delivery options, a discount code entry, an order summary and an
 * action row. It does so only after the shop context for the stored local id is loaded and a
 * payment customer is attached. onLongRefresh drives the sequence by calling itself again after
 * each asynchronous step, so one refresh can take three passes: load the context, create the
 * customer, then build the list. The context and the customerCreated flag persist across passes,
 * and newInstance writes the local id that restoreArgs reads back.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.ordering.viewmodel.DeliveryOptionsViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.DiscountCodeViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.ordering.viewmodel.SimpleActionItem;
import com.fenvaza.mallcomm.payment.api.PaymentRequests;
import com.fenvaza.mallcomm.payment.api.customer.CustomerData;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

public class FoodOrderCheckoutAdditionsFragment extends ListDetailsFragment {

    private ShopContext shopContext;
    /**
     * Shared binder: it is handed to the ListBuilder and also returned as the view factory, so the
     * rows built here are bound by it.
     */
    private final ItemsBinder itemsBinder = new ItemsBinder();
    private int localId;
    /**
     * Set once a customer has been attached to the context, whether the request succeeded or not;
     * it keeps later refreshes from creating another.
     */
    boolean customerCreated = false;

    public FoodOrderCheckoutAdditionsFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_CHECKOUT_ADDITIONS");
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a loaded context and zero basket items, navigation is notified that this fragment
        // changed.
        if (shopContext != null && shopContext.getBasket().getItemCount() == 0) {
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
                    .loadContext(this.localId, shop -> {
                        this.shopContext = shop;
                        if (shop != null) onLongRefresh(); else stopRefreshing();
                    });

            return;
        }

        // Navigation is notified for an empty basket, but the refresh carries on to build the
        // list.
        if (shopContext.getBasket().getItemCount() == 0) {
            NavigationManager.getInstance().notifyFragmentChanged(this);
        }

        if (!customerCreated)
        {
            PaymentRequests
                    .CustomerRequests
                    .createCustomer("foodordering", shopContext.getCities())
                    .then(result -> {

                        // A failed or empty response still yields a blank CustomerData, so the
                        // flow moves on instead of retrying.
                        CustomerData customer =
                                result.isSuccess() && result.getData() != null
                                ? result.getData()
                                : new CustomerData();

                        shopContext.setCustomer(customer);

                        customerCreated = true;
                        onLongRefresh();
                    });

            return;
        }

        ListBuilder builder = new ListBuilder(this, itemsBinder);

        builder.reset();

        builder.addItem(new DeliveryOptionsViewModel(shopContext));
        builder.addItem(new DiscountCodeViewModel(shopContext));
        builder.addItem(new OrderSummaryItem(this.shopContext, null, this.shopContext.getBasket()));
        builder.addItem(new SimpleActionItem(shopContext));

        builder.commit();

        stopRefreshing();
    }

    @Override
    public String createTitle() {
        // The title embeds the local id; for example, local id 7 gives
        // FOOD_ORDER_CHECKOUT_ADDITIONS/7.
        return "FOOD_ORDER_CHECKOUT_ADDITIONS/" + this.localId;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);

        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));

        // The key must match the one newInstance writes; an absent key reads as 0 under
        // Bundle.getInt.
        this.localId = args.getInt("localid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }

    public static FoodOrderCheckoutAdditionsFragment newInstance(String category, int localId) {
        FoodOrderCheckoutAdditionsFragment fragment = new FoodOrderCheckoutAdditionsFragment();
        Bundle args = ItemFragment.newArgs(null, category);

        args.putInt("localid", localId);

        fragment.setArguments(args);

        return fragment;
    }
}
