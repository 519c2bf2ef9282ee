/*
 * Records a basket's payment amounts from a BasketCalculator together with the paying shop's local
 * id, currency, country and description, and serialises them with toJson under camelCase keys.
 * Values are read once in the constructor, so a record built before the basket changes keeps the
 * old amounts.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;

import org.json.JSONObject;

/**
 * Payment values of a basket together with the shop's currency, country and description.
 */
public class PaymentRecord implements Jsonable
{
    private final int localIdPaid;
    private final int categoryId;
    private final long valueGross;
    private final long valueNet;
    private final long valueNetTax;
    private final long valueFee;
    private final long valueFeeTax;
    private final String currency;              // ISO currency code
    private final String country;
    private final String description;

    public PaymentRecord(ShopContext shop, BasketCalculator calc)
    {
        this.localIdPaid = shop.getLocalId();
        // categoryId is always 0 for records built by this constructor.
        this.categoryId = 0;
        this.valueNet = calc.getNetTotal().getValue();
        // The net tax amount is taken from the calculator's service total.
        this.valueNetTax = calc.getServiceTotal().getValue();
        this.valueFee = calc.getFee().getValue();
        this.valueFeeTax = calc.getFeeTax().getValue();
        this.valueGross = calc.getGrossTotal().getValue();

        this.currency = shop.getCurrency().getCurrencyCode();
        this.country = shop.getCountry();
        this.description = shop.getDescription();
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject j = new JSONObject();
        try
        {
            j.put("localIdPaid",this.localIdPaid);
            j.put("categoryId",this.categoryId);
            j.put("valueFeeTax",this.valueFeeTax);
            j.put("valueFee",this.valueFee);
            j.put("valueNetTax",this.valueNetTax);
            j.put("valueNet",this.valueNet);
            j.put("valueGross",this.valueGross);
            j.put("currency",this.currency);
            // A null country or description is put as null, which org.json treats as removing that
            // key.
            j.put("country",this.country);
            j.put("description",this.description);
        }
        catch (Exception e)
        {
            // Failures are printed, not rethrown, which can leave a partial object.
            e.printStackTrace();
        }
        return j;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
