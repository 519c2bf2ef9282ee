/*
 * Row whose only action forwards a details request to getContext(); its id is always zero.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.requests.ShopContext;

public class SimpleActionItem extends BaseItemViewModel {

    public SimpleActionItem(ShopContext shopContext) {
        super(shopContext);
    }

    public void openDetails(){
        getContext().openDetails();
    }

    @Override
    public int getId() {
        return 0;
    }
}
