/*
 * Parses one entry of a product's price matrix: the ids of the price, product and addon it applies
 * to, up to two dimension value ids, and the Price itself. Its fields are package-private so
 * PriceMatrix can match addonId and dimensionIds directly. toJson writes the same keys the
 * constructor reads.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.Arrays;

import org.json.JSONObject;

public class PriceRule implements Jsonable {
    final int priceId, productId, addonId;
    final int[] dimensionIds;
    final Price price;

    PriceRule(final ShopContext context, final JSONObject object) {
        this.priceId = JsonApiClient.optIntOrZero(object, "price_id");
        this.productId = JsonApiClient.optIntOrZero(object, "product_id");
        this.addonId = JsonApiClient.optIntOrZero(object, "addon_id");
        // Fixed at two slots, the same size PriceMatrix.toDimensionArray uses, so slot i is
        // compared with the selected value of dimension index i.
        this.dimensionIds = new int[2];
        for (int i = 0; i < dimensionIds.length; ++i) {
            // Keys are one-based (dimension1_id, dimension2_id). A missing key stores 0, which a
            // lookup matches only when no value of that dimension is selected.
            dimensionIds[i] = JsonApiClient.optIntOrDefault(object, "dimension" + (i + 1) + "_id", 0);
        }
        this.price = new Price(context, JsonApiClient.optJsonObject(object, "price"));
    }

    public int countDimensions() {
        // Counts non-zero slots, so [5, 0] gives 1; findRuleForProduct compares this count with
        // the product's dimension count.
        int result = 0;
        for (final int id : dimensionIds) {
            if (id != 0) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Valid indexes are 0 and 1; others throw ArrayIndexOutOfBoundsException.
     */
    public int getDimensionId(int index) {
        return dimensionIds[index];
    }

    @Override
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("price_id", priceId);
            object.put("product_id", productId);
            object.put("addon_id", addonId);
            for (int i = 0; i < dimensionIds.length; ++i) {
                object.put("dimension" + (i + 1) + "_id", dimensionIds[i]);
            }
            object.put("price", price.toJson());
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PriceRule priceRule = (PriceRule) o;
        return ObjectsCompat.equals(priceId, priceRule.priceId) &&
                ObjectsCompat.equals(productId, priceRule.productId) &&
                ObjectsCompat.equals(addonId, priceRule.addonId) &&
                Arrays.equals(dimensionIds, priceRule.dimensionIds) &&
                ObjectsCompat.equals(price, priceRule.price);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(priceId, productId, addonId, Arrays.hashCode(dimensionIds), price);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
