package com.fenvaza.mallcomm.integrations.payments;

/**
 * The payment method that the shopper picked in a payments flow, as the checkout reads it.
 */
public interface ProductOrderInfo {
    /**
     * The id of the method chosen; the checkout reads it from here.
     */
    String getPaymentMethodId();
}
