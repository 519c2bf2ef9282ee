/*
 * Parses a payment's cost and admin fee, each split into net, tax and gross, plus a total and a
 * currency code, from a server JSON object. Every field is looked up under both a camelCase and a
 * snake_case key. toJson writes camelCase keys only, so its output can be parsed again.
 * sumNetAndTax recombines the net and tax parts.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONObject;

public class PaymentBreakdown implements Jsonable
{
    private final long totalPaymentPrice;
    private final long netCost;
    private final long taxCost;
    private final long grossCost;
    private final long netAdminFee;
    private final long taxAdminFee;
    private final long grossAdminFee;
    private final String isoCurrencyCode;

    public PaymentBreakdown(ShopContext store, JSONObject o)
    {
        this.totalPaymentPrice = JsonApiClient.optFirstLong(o,"totalPaymentPrice","total_payment_price");

        this.netCost = JsonApiClient.optFirstLong(o,"netCost","net_cost");
        this.taxCost = JsonApiClient.optFirstLong(o,"taxCost","tax_cost");
        this.grossCost = JsonApiClient.optFirstLong(o,"grossCost","gross_cost");

        this.netAdminFee = JsonApiClient.optFirstLong(o,"netAdminFee","net_admin_fee");
        this.taxAdminFee = JsonApiClient.optFirstLong(o,"taxAdminFee","tax_admin_fee");
        this.grossAdminFee = JsonApiClient.optFirstLong(o,"grossAdminFee","gross_admin_fee");

        this.isoCurrencyCode = JsonApiClient.optFirstStringOrEmpty(o,"isoCurrencyCode","iso_currency_code");
    }

    /** Sum of the net and tax costs and the net and tax admin fees. */
    public long sumNetAndTax()
    {
        // The gross fields and totalPaymentPrice play no part. For example, net cost 1000, tax
        // 200, net admin fee 50 and tax admin fee 10 give 1260. Long addition wraps silently on
        // overflow.
        return this.netCost + this.taxCost + this.netAdminFee + this.taxAdminFee;
    }

    @Override
    public Object toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("totalPaymentPrice", totalPaymentPrice);

            j.put("netCost", netCost);
            j.put("taxCost", taxCost);
            j.put("grossCost", grossCost);

            j.put("netAdminFee", netAdminFee);
            j.put("taxAdminFee", taxAdminFee);
            j.put("grossAdminFee", grossAdminFee);

            j.put("isoCurrencyCode",isoCurrencyCode);
        }
        catch (Exception e) {
            // A failing put is logged, and the partly built object is still returned.
            MallcommApplication.logException(e);
        }
        return j;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
