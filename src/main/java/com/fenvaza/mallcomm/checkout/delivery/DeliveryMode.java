/*
 * Names the two ways an order is fulfilled, which are read and written as the constant names, and
 * maps each one to an ordering dispatch type.
 */
package com.fenvaza.mallcomm.checkout.delivery;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch.DispatchConfig;

public enum DeliveryMode
{
    collect,
    delivery,
    ;

    /**
     * Falls back to collect for null or for any label that is not exactly a constant name, case
     * included: "Delivery" fails valueOf. Only non-null unknown labels are logged.
     */
    public static DeliveryMode parse(String label)
    {
        if (label != null)
        {
            try
            {
                return DeliveryMode.valueOf(label);
            }
            catch (Exception e)
            {
                MallcommApplication.logException(e);
            }
        }

        return collect;
    }

    public DispatchConfig.DispatchType toOrderType()
    {
        switch (this)
        {
            case collect:
                return DispatchConfig.DispatchType.collection;
            case delivery:
                return DispatchConfig.DispatchType.delivery;
            default:
                return null;
        }
    }

    /**
     * The label is the constant name, so parse(getLabel()) returns the same mode.
     */
    public String getLabel() { return this.toString(); }
}
