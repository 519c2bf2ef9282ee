/*
 * Holds a product's price rules and answers price lookups. A lookup places the selected
 * DimensionValues into a two-slot id array by Dimension.getIndex. It then takes the first rule
 * whose addon id and both slot ids match exactly, with an empty slot counting as 0. getPrice adds
 * a fallback to single-value rules, and findRuleForProduct picks the cheapest base rule.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceMatrix implements Jsonable {
    private final List<PriceRule> rules = new ArrayList<>();

    PriceMatrix(final ShopContext context, final JSONArray priceMatrix) {
        // A missing array leaves the matrix with no rules, so every lookup then throws or returns
        // null.
        if (priceMatrix == null) return;

        for (int i = 0; i < priceMatrix.length(); ++i) {
            JSONObject jsonObject = JsonApiClient.getJsonObjectAt(priceMatrix, i);
            // Entries that are not JSON objects are skipped rather than aborting the parse.
            if (jsonObject == null) {
                continue;
            }
            rules.add(new PriceRule(context, jsonObject));
        }
    }

    public static DimensionValue[] toDimensionArray(final Collection<DimensionValue> dimensions) {
        // Two slots, like PriceRule.dimensionIds. A dimension index outside 0 or 1 throws
        // ArrayIndexOutOfBoundsException, and of two values with the same index the later one
        // stays.
        final DimensionValue[] dimensionValues = new DimensionValue[2];
        for (DimensionValue dimensionValue : dimensions) {
            dimensionValues[dimensionValue.getDimension().getIndex()] = dimensionValue;
        }
        return dimensionValues;
    }

    private PriceRule findRule(final AddonProduct mainAddon, final Collection<DimensionValue> dimensions) {
        final DimensionValue[] dimensionValues = toDimensionArray(dimensions);
        // No addon selected is encoded as addon id 0, the same value a rule without addon_id gets.
        final int addonId = mainAddon != null ? mainAddon.getId() : 0;
        return CollectionUtils.findFirst(rules, r ->  {
            if (r.addonId != addonId) {
                return false;
            }
            for (int i = 0; i < dimensionValues.length; ++i) {
                // Example: size value id 5 at index 0 and nothing at index 1 gives [5, null],
                // which only matches a rule with dimension1_id 5 and dimension2_id 0.
                if (((dimensionValues[i] != null) ? dimensionValues[i].getId() : 0) != r.dimensionIds[i])
                    return false;
            }
            return true;
        });
    }

    private Price findPrice(final AddonProduct mainAddon, final Collection<DimensionValue> dimensions) {
        final PriceRule rule = findRule(mainAddon, dimensions);
        return rule != null ? rule.price : null;
    }

    public Price getPrice(final AddonProduct mainAddon, final Collection<DimensionValue> dimensions) throws ProductPriceNotFoundException {
        Price price = findPrice(mainAddon, dimensions);
        if (price != null) {
            return price;
        }

        // fall back to a rule matching just one of the selected values
        for (DimensionValue value : dimensions) {
            // Keeps the same addon. For example, values 5 (index 0) and 9 (index 1) with no [5, 9]
            // rule try [5, 0] and then [0, 9], in the collection's iteration order.
            price = findPrice(mainAddon, Collections.singleton(value));
            if (price != null) {
                return price;
            }
        }

        throw new ProductPriceNotFoundException(mainAddon, dimensions);
    }

    public Price getPriceForProduct(Product product) {
        final PriceRule rule = findRuleForProduct(product);
        return rule != null ? rule.price : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final PriceMatrix that = (PriceMatrix) o;
        return ObjectsCompat.equals(rules, that.rules);
    }

    // cheapest non-addon rule that uses as many dimensions as the product has
    public PriceRule findRuleForProduct(final Product product) {
        final int dimensionsSize = product.getDimensions().size();
        PriceRule minPriceRule = null;
        for (PriceRule rule : this.rules) {
            if (rule.addonId == 0 && rule.countDimensions() == dimensionsSize) {
                // Strict less-than keeps the earlier rule on a tie. For a product with two
                // dimensions, rules [5, 9] at 1200, [5, 0] at 800 and [6, 9] at 1000 yield the
                // 1000 rule, because [5, 0] uses only one dimension.
                if ((minPriceRule == null) ||
                        (rule.price.getGross().getMinorAmount() < minPriceRule.price.getGross().getMinorAmount())) {
                    minPriceRule = rule;
                }
            }
        }
        return minPriceRule;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(rules);
    }

    public Price getPriceForDimensions(final Collection<DimensionValue> dimensions) throws ProductPriceNotFoundException {
        // Exact match without an addon and without the single-value fallback that getPrice uses.
        final Price price = findPrice(null, dimensions);
        if (price == null) {
            throw new ProductPriceNotFoundException(dimensions);
        }
        return price;
    }

    @Override
    public JSONArray toJson() {
        final JSONArray array = new JSONArray();
        try {
            for (PriceRule priceRule : rules) {
                array.put(priceRule.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
