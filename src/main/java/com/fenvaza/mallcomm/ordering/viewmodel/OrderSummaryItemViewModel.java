/*
 * Summary row for one product selection whose total label follows price changes through the
 * default EventBus. The constructor registers the row, and any posted ProductSelection that is the
 * same object recomputes the label.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.ProductSelection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderSummaryItemViewModel extends ProductItemViewModel {
    private final MutableLiveData<String> totalLabel;
    private final ProductSelection order;

    public OrderSummaryItemViewModel(ShopContext shopContext, ProductSelection order) {
        super(shopContext, order.getProduct());
        this.order = order;
        totalLabel = new MutableLiveData<>(computeTotal());
        EventBus.getDefault().register(this);
    }

    /**
     * A selection without a price shows an empty total rather than failing.
     */
    private String computeTotal() {
        try
        {
            return order.getPrice().format();
        }
        catch (ProductPriceNotFoundException ex)
        {
            return "";
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public void openOrder() {
        // Opening is delegated to the shop context with this selection.
        getContext().openOrder(order);
    }

    /**
     * Events are matched by identity, not equality; delivery is on a background thread, hence
     * postValue instead of setValue.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ProductSelection event) {
        if (order == event) {
            totalLabel.postValue(computeTotal());
        }
    }

    public MutableLiveData<String> getTotalLabel() {
        return totalLabel;
    }
}
