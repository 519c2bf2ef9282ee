/*
 * Gathers what the server needs to take payment for a basket: the basket id, the payment record,
 * the delivery mode and fee, the delivery address, the promotion and the discount totals. All of
 * these are taken once from a BasketCalculator when the object is built. toJson then assembles the
 * request body and fills any contact details the address lacks from the signed-in user's profile.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryChoice;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.integrations.payments.Address;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONObject;

public class PaymentSummary implements Jsonable
{
    private final String basketId;
    private final PaymentRecord paymentRequest;
    private final DeliveryMode deliveryMode;

    private final OrderCharge deliveryCharge;

    private final Address deliveryAddress;

    private final DiscountGroup discount;
    private final DiscountSummary totalsDiscount;

    public PaymentSummary(ShopContext store, BasketCalculator calculator)
    {
        this.basketId = calculator.getBasketUuid();
        this.paymentRequest = new PaymentRecord(store, calculator);

        DeliveryChoice deliveryChoice = calculator.getDeliveryChoice();
        this.deliveryMode = deliveryChoice.getMode();

        // In delivery mode the fee's name and target come from the shop's configured delivery fee,
        // but the amount comes from the calculator, with zero tax. If the shop has no delivery
        // fee, deliveryCharge stays null and no fee is sent.
        if (deliveryMode == DeliveryMode.delivery)
        {
            // Create an OrderCharge using the delivery fee from the basket.
            OrderCharge fee = store.getCharges().getDeliveryFee();
            this.deliveryCharge = fee != null ? new OrderCharge(store, fee.getName(), fee.getTarget(), calculator.getDeliveryFee().getMinorAmount(), 0) : fee;
            this.deliveryAddress = deliveryChoice.getAddress();
        }
        else
        {
            this.deliveryAddress = null;
            // Collection always sends a zero fee named "Collection Fee" that targets delivery, and
            // sends no address.
            this.deliveryCharge = new OrderCharge(store, "Collection Fee", FeeTarget.delivery, 0, 0);
        }

        this.discount = calculator.getPromotion();
        this.totalsDiscount = new DiscountSummary(calculator);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("basketId", basketId);
            json.put("paymentRequest", paymentRequest.toJson());

            JSONObject delivery = new JSONObject();
            // The label is the enum name, "collect" or "delivery".
            delivery.put("type", deliveryMode.getLabel());

            if (deliveryCharge != null)
            {
                JSONObject fee = new JSONObject();
                fee.put("type", "absolute");
                // Gross is net plus tax, so with zero tax this is the calculator's delivery fee,
                // for example 350 minor units.
                fee.put("value", deliveryCharge.getGross().getMinorAmount());
                // A NULL target's toKey is null, and put then leaves "target" out of the fee
                // object.
                fee.put("target", deliveryCharge.getTarget().toKey());
                delivery.put("fee", fee);
            }

            json.put("delivery", delivery);
            // In collection mode, or when toJson gives null, an empty object is used so that
            // contact details can still be filled in.
            JSONObject deliveryAddressJson = deliveryAddress != null ? deliveryAddress.toJson() : null;
            if (deliveryAddressJson == null)
            {
                deliveryAddressJson = new JSONObject();
            }

            // Fill missing contact details from the signed-in user's profile.
            UserProfile user = AppState.getInstance().profile;
            // Only keys missing from the address JSON are filled; a key that holds a JSON null
            // counts as present and is kept.
            if (! deliveryAddressJson.has("email"))
            {
                deliveryAddressJson.put("email", user.email);
            }
            if (! deliveryAddressJson.has("phone"))
            {
                deliveryAddressJson.put("phone", user.phone);
            }
            if (! deliveryAddressJson.has("name"))
            {
                deliveryAddressJson.put("name", user.firstName + " " + user.lastName);
            }

            json.put("deliveryAddress", deliveryAddressJson);
            // A null discount removes the key through org.json's put, so no discount entry is
            // sent.
            json.put("discount", discount != null ? discount.toJson() : null);
            json.put("totals_discount", totalsDiscount.toJson());
        }
        catch (Exception e)
        {
            // On any failure, the object built so far is returned without the remaining keys.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString()
    {
        return toJson().toString();
    }
}
