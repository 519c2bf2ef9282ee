/*
 * Row for one addon of a product selection, with a loading flag that cart rows read before
 * allowing changes.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.Addon;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.ProductSelection;

public class OrderItemViewModel extends BaseItemViewModel {
    private final ProductSelection order;
    private final Addon addon;
    private final MutableLiveData<Boolean> loading;

    public OrderItemViewModel(ShopContext context, ProductSelection order, Addon addon) {
        super(context);
        this.order = order;
        this.addon = addon;
        // Loading starts false, so changes are allowed until something sets it.
        loading = new MutableLiveData<>(false);
    }

    @Override
    public int getId() {
        // The id comes from the addon name's hash, so two addons with equal names get the same id.
        return addon.getName().hashCode();
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public String getProductName() {
        return addon.getName();
    }

    public ProductSelection getOrder() {
        return order;
    }
}
