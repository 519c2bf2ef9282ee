/*
 * Confirm-order row: a click first signals a navigation tag change for the food order
 * confirmation, then asks getContext() to complete the order.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.Helpers.NavigationManager;

public class OrderConfirmItem extends BaseItemViewModel {

    protected OrderConfirmItem() {
        super(null);
    }

    public void onClick(){
        NavigationManager.getInstance().notifyTagChanged("FOOD_ORDER_CONFIRMATION");
        getContext().completeOrder();
    }

    @Override
    public int getId() {
        return 0;
    }
}
