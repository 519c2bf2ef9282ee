/*
 * Holds the checkout's delivery mode and address. It starts in collect mode, with an address
 * restored from customer data when that is given. Changing the mode posts this object on the
 * default EventBus so subscribers can react; replacing the address posts nothing.
 */
package com.fenvaza.mallcomm.checkout.delivery;

import com.fenvaza.mallcomm.payment.api.customer.CustomerData;

import org.greenrobot.eventbus.EventBus;

public class DeliveryChoice
{
    private DeliveryMode mode = DeliveryMode.collect;
    private DeliveryAddress address;

    public DeliveryChoice(CustomerData customerData, CityList cityList)
    {
        // Without customer data the address starts with every field unset.
        address = customerData != null ? new DeliveryAddress(customerData, cityList) : new DeliveryAddress();
    }

    public DeliveryAddress getAddress()
    {
        return address;
    }

    public CharSequence getAddressText()
    {
        return address.toDisplayText();
    }

    public DeliveryMode getMode()
    {
        return mode;
    }

    public void setAddress(DeliveryAddress address)
    {
        this.address = address;
    }

    public void setMode(DeliveryMode mode)
    {
        this.mode = mode;
        EventBus.getDefault().post(this);
    }
}
