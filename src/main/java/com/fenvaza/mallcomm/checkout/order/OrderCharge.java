/*
 * Represents one named charge, such as a fee, as net and tax amounts in minor units plus what it
 * targets, built either from JSON or from explicit values. Both constructors convert the amounts
 * into Money once, in the shop's locale and currency, and the getters return those objects. Gross
 * is recomputed on each call as their sum. Equality and hashing use only name, net and tax.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.Objects;

import org.json.JSONObject;

public class OrderCharge implements Jsonable
{
    private final String name;
    private final long net;
    private final long tax;
    /**
     * transient only affects Java serialisation; toJson writes the raw longs, not these Money
     * objects.
     */
    private final transient Money netMoney;
    private final transient Money taxMoney;

    private final FeeTarget target;

    public OrderCharge(ShopContext store, JSONObject json)
    {
        name = JsonApiClient.optString(json, "name");
        net = JsonApiClient.optLong(json, "net");
        tax = JsonApiClient.optLong(json, "tax");
        target = FeeTarget.parse(JsonApiClient.optString(json, "target"));

        netMoney = Money.create(store.getLocale(), store.getCurrency(), net);
        taxMoney = Money.create(store.getLocale(), store.getCurrency(), tax);
    }

    /**
     * Net and tax are minor units; PaymentSummary uses this constructor for a zero collection fee.
     */
    public OrderCharge(ShopContext store, String name, FeeTarget target, long net, long tax)
    {
        this.name = name;
        this.net = net;
        this.tax = tax;
        this.target = target;

        this.netMoney = Money.create(store.getLocale(), store.getCurrency(), net);
        this.taxMoney = Money.create(store.getLocale(), store.getCurrency(), tax);
    }

    /**
     * For example, a net of 400 and a tax of 80 add to 480 minor units.
     */
    public Money getGross() { return netMoney.add(taxMoney); }

    public String getName() { return name; }

    public Money getNet() { return netMoney; }

    public FeeTarget getTarget() { return target; }

    public Money getTax() { return taxMoney; }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || o.getClass() != OrderCharge.class) return false;
        OrderCharge charge = (OrderCharge) o;
        // target is left out, so two charges that differ only in target are equal.
        return Objects.equals(name, charge.name)
            && Objects.equals(net, charge.net)
            && Objects.equals(tax, charge.tax);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("name", name);
            json.put("net", net);
            json.put("tax", tax);
            // The enum value itself is stored rather than its toKey, so a NULL target is not
            // dropped as it is in the discount classes.
            json.put("target", target);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, net, tax);
    }

    @Override
    public String toString()
    {
        // Reuses toJson, then replaces net and tax with the Money objects and adds gross, so the
        // text shows Money values instead of raw longs.
        JSONObject json = toJson();

        try
        {
            json.put("net", netMoney);
            json.put("tax", taxMoney);
            json.put("gross", getGross());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return json.toString();
    }
}
