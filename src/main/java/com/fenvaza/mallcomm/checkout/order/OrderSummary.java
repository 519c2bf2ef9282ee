/*
 * Captures an order's money totals, delivery mode and discount code, either from a
 * BasketCalculator at checkout or from a server JSON object. The calculator constructor reads its
 * values once, so later basket changes are not reflected. toJson writes snake_case keys matching
 * those the JSON constructor reads.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;

import org.json.JSONObject;

public class OrderSummary implements Jsonable
{
    public final long subtotal;
    public final long deliveryCost;
    public final long discountValue;
    public final long adminFee;
    public final long totalValue;

    public final DeliveryMode deliveryType;
    public final String discountCode;


    public OrderSummary(BasketCalculator calc)
    {
        this.subtotal = calc.getSubtotal().getValue();
        this.deliveryType = calc.getDeliveryChoice().getMode();
        this.deliveryCost = calc.getDeliveryFee().getValue();

        // discountCode is null when no promotion is applied; toJson then puts a null value, which
        // removes the discount_code key.
        this.discountCode = calc.getPromotion() != null
                ? calc.getPromotion().getCode()
                : null;
        this.discountValue = calc.getDiscountValue().getValue();

        // adminFee is filled from the calculator's tip amount.
        this.adminFee = calc.getTip().getValue();
        this.totalValue = calc.getGrandTotal().getValue();
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject j = new JSONObject();
        try {
            j.put("subtotal", subtotal);

            // The delivery mode is written by its label and read back through DeliveryMode.parse.
            j.put("delivery_type", deliveryType.getLabel());
            j.put("delivery_cost", deliveryCost);

            j.put("discount_code", discountCode);
            j.put("discount_value", discountValue);

            j.put("admin_fee", adminFee);
            j.put("total_value", totalValue);
        }
        catch (Exception e)
        {
            // Exceptions are printed rather than rethrown, so a partly filled object can be
            // returned.
            e.printStackTrace();
        }
        return j;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public OrderSummary(JSONObject o)
    {
        this.subtotal = JsonApiClient.optLong(o, "subtotal");

        this.deliveryType = DeliveryMode.parse(JsonApiClient.optString(o, "delivery_type"));
        this.deliveryCost = JsonApiClient.optLong(o, "delivery_cost");

        this.discountCode = JsonApiClient.optString(o, "discount_code");
        this.discountValue = JsonApiClient.optLong(o, "discount_value");

        this.adminFee = JsonApiClient.optLong(o, "admin_fee");

        this.totalValue = JsonApiClient.optLong(o, "total_value");
    }
}
