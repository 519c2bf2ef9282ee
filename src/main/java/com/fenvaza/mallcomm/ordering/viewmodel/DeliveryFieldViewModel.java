/*
 * Subclass of ShippingFieldViewModel that adds no behaviour; it exists only as a separate type for
 * delivery fields.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.ordering.menu.MenuNode;

public class DeliveryFieldViewModel extends ShippingFieldViewModel {
    public DeliveryFieldViewModel(ShopContext context, MenuNode node) {
        super(context, node);
    }
}
