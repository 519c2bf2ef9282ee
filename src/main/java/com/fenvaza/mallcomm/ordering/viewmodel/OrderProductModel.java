package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.Dimension;
import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.greenrobot.eventbus.EventBus;

/**
 * One product line (dimension) of the cart, tracking which option is chosen and whether the row is
 * selected.
 */
public class OrderProductModel extends BaseItemViewModel {

    private final ProductSelection cart;
    private final Dimension productLine;
    private final MutableLiveData<Boolean> selected;
    private final MutableLiveData<DimensionValue> productState;

    public OrderProductModel(ShopContext shopContext, ProductSelection cart, Dimension productLine) {
        super(shopContext);
        this.cart = cart;
        this.productLine = productLine;
        // Row starts unselected regardless of what the cart holds.
        this.selected = new MutableLiveData<>(Boolean.FALSE);
        // Initial choice is whatever the cart already has for this line, possibly none.
        productState = new MutableLiveData<>(cart.findDimension(productLine));
    }

    @Override
    public int getId() {
        // Id is the hash of the line name, so two lines with the same name share an id.
        return productLine.getName().hashCode();
    }

    public MutableLiveData<Boolean> getSelected() {
        return selected;
    }

    public String getProductName() {
        return productLine.getName();
    }

    /**
     * Throws when the cart has no price for that option; callers handle the exception.
     */
    public Money getPrice(DimensionValue influencing) throws ProductPriceNotFoundException {
        return cart.getPriceWithDimension(influencing);
    }

    public ProductSelection getCart() {
        return cart;
    }

    public LiveData<DimensionValue> getProductState() {
        return productState;
    }

    /**
     * Order matters: the cart is updated first, the state is then re-read from the cart rather
     * than taken from the argument, and the cart is published last so listeners see the new
     * choice.
     */
    public void select(DimensionValue product){
        cart.addDimension(product);
        productState.postValue(cart.findDimension(productLine));
        EventBus.getDefault().post(cart);
    }
}
