/*
 * Submits the order only after the ShopContext reports that the user confirmed; a false answer
 * leaves the order unsent.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.requests.ShopContext;

public class PaymentConfirmViewModel extends BaseItemViewModel {
    public PaymentConfirmViewModel(ShopContext context) {
        super(context);
    }

    @Override
    public int getItemId() {
        return 0;
    }

    public void confirm() {
        getContext().requestConfirmation(confirmed -> {
            if (confirmed)
                getContext().submitOrder();
        });
    }
}
