/*
 * Turns a raw price value and VAT figure from a price-rule JSON into Money amounts in the shop's
 * locale and currency. The gross amount is built from value, and the net amount is gross with the
 * VAT removed through Money.removeTax.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONObject;

public final class Price implements Jsonable {
    private final long value;
    private final int vat;

    /**
     * Transient and derived: toJson writes only value and vat, so rebuilding a Price needs a
     * ShopContext again.
     */
    private final transient Money gross, net;

    /**
     * Package-private; PriceRule creates prices while parsing its price sub-object.
     */
    Price(final ShopContext context, final JSONObject object) {
        this.value = JsonApiClient.optLong(object, "value");
        this.vat = JsonApiClient.optIntOrZero(object, "vat");
        this.gross = Money.create(context.getLocale(), context.getCurrency(), value);
        // Depends on gross, so it has to follow the line above.
        this.net = gross.removeTax(vat);
    }

    public Money getGross() {
        return gross;
    }

    public Money getNet() {
        return net;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("value", value);
            object.put("vat", vat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Price price = (Price) o;
        return ObjectsCompat.equals(value, price.value) &&
                ObjectsCompat.equals(vat, price.vat) &&
                ObjectsCompat.equals(gross, price.gross);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(value, net, gross);
    }

    @Override
    public String toString() {
        final JSONObject object = toJson();
        try {
            // Adds the gross amount to the value and vat keys for readable output only; toJson
            // itself never includes it.
            object.put("gross", gross);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
