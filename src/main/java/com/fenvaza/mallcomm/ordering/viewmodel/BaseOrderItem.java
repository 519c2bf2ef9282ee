/*
 * Base for order-screen rows that hold a shop context and a basket, both fixed at construction;
 * subclasses supply getId, and the count is asked of the context on each call.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.requests.ShopContext;

public abstract class BaseOrderItem implements IdProvider {

    private final ShopContext owner;
    private final Basket dataSource;

    public BaseOrderItem(ShopContext owner, Basket dataSource) {
        this.owner = owner;
        this.dataSource = dataSource;
    }

    public Basket getDataSource() {
        return dataSource;
    }

    public ShopContext getOwner() {
        return owner;
    }

    /**
     * Not stored here: each call asks the context.
     */
    public int getCount() {
        return owner.getCount();
    }
}
