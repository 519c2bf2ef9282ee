/*
 * Holds the net, tax and gross parts of a basket discount as long amounts. It can be built from a
 * BasketCalculator's current values, from three explicit amounts, or from a JSON object with
 * snake_case keys. toJson writes the same three keys that the JSON constructor reads, so a summary
 * round-trips through JSON, and toString returns that JSON text.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;

import org.json.JSONObject;

public class DiscountSummary implements Jsonable
{
    private final long netDiscount;
    private final long taxDiscount;
    private final long grossDiscount;

    public DiscountSummary(BasketCalculator calc)
    {
        // getTaxes is the tax part of the discount, the net part being the rest of it.
        this(calc.getNetDiscount().getValue(), calc.getTaxes().getValue(), calc.getGrossDiscount().getValue());
    }

    public DiscountSummary(long netDiscount, long taxDiscount, long grossDiscount)
    {
        this.netDiscount = netDiscount;
        this.taxDiscount = taxDiscount;
        this.grossDiscount = grossDiscount;
    }

    public DiscountSummary(ShopContext shopContext, JSONObject o) {
        this.netDiscount = JsonApiClient.optLong(o,"net_discount");
        this.taxDiscount = JsonApiClient.optLong(o,"tax_discount");
        this.grossDiscount = JsonApiClient.optLong(o,"gross_discount");
    }

    /**
     * A put that throws is logged and skipped, so the returned object may lack the later keys
     * instead of the call failing.
     */
    @Override
    public Object toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("net_discount", netDiscount);
            j.put("tax_discount", taxDiscount);
            j.put("gross_discount", grossDiscount);
        }
        catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return j;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
