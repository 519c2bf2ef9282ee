/*
 * Base for ordering list rows; it holds the shop context and passes basket, item count and refresh
 * calls through to it.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.Basket;

public abstract class BaseItemViewModel implements IdProvider {
    private final ShopContext context;

    public BaseItemViewModel(ShopContext context) {
        this.context = context;
    }

    /**
     * Gives the same result as getBasket.
     */
    public Basket getOrderingContext() {
        return context.getBasket();
    }

    public Basket getBasket() {
        return context.getBasket();
    }

    /** Rows give their id as getItemId; those that don't override getId. */
    @Override
    public int getId() {
        return getItemId();
    }

    /**
     * The default id is 0, so every subclass that overrides neither method gives its rows the same
     * id.
     */
    public int getItemId() {
        return 0;
    }

    public ShopContext getContext() {
        return context;
    }

    public int getItemCount() {
        return context.getItemCount();
    }

    public void refresh() {
        context.refresh();
    }
}
