/*
 * Parses one add-on group of a product from JSON: its name, how its products may be chosen (choice
 * mode plus minimum and maximum quantity), whether a pick is required, and the AddonProduct
 * entries it offers. Each AddonProduct is built with a reference back to this group. toJson writes
 * the same keys the constructor reads, so a serialized Addon can be parsed again.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.List;

import org.json.JSONObject;

public final class Addon implements Jsonable {
    private final String name;
    private final AddonChoice choice;
    private final boolean mandatory;
    private final int minQuantity, maxQuantity;

    private final ItemList<AddonProduct> products;

    public Addon(final ShopContext context, final JSONObject object) {
        this.name = JsonApiClient.optString(object, "name");
        // Codes other than 1 and 2, including a missing value read as zero, become Single.
        this.choice = AddonChoice.fromCode(JsonApiClient.optIntOrZero(object, "choice"));
        this.mandatory = JsonApiClient.optBoolean(object, "mandatory");
        this.minQuantity = JsonApiClient.optIntOrZero(object, "minQuantity");
        this.maxQuantity = JsonApiClient.optIntOrZero(object, "maxQuantity");
        // The lambda hands this Addon to every AddonProduct as its owner; the products list is
        // assigned last, after the other fields.
        this.products = new ItemList<>(JsonApiClient.optJsonArray(object, "products"), (m) -> new AddonProduct(context, this, m));
    }

    public AddonChoice getChoice() {
        return choice;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object toJson() {
        final JSONObject object = new JSONObject();
        try {
            // The choice is stored as its numeric code, the form the constructor expects.
            object.put("choice", choice.getCode());
            object.put("name", name);
            object.put("mandatory", mandatory);
            object.put("minQuantity", minQuantity);
            object.put("maxQuantity", maxQuantity);
            object.put("products", products.toJson());
        } catch (Exception e) {
            // On a JSON error the stack trace is printed and whatever keys were already put are
            // returned.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Addon addon = (Addon) o;
        // Value equality over all six fields, the same ones hashCode combines, so equal add-ons
        // hash alike. AddonProduct equality leaves out its owner, which keeps this comparison from
        // recursing.
        return ObjectsCompat.equals(choice, addon.choice) &&
                ObjectsCompat.equals(name, addon.name) &&
                ObjectsCompat.equals(mandatory, addon.mandatory) &&
                ObjectsCompat.equals(minQuantity, addon.minQuantity) &&
                ObjectsCompat.equals(maxQuantity, addon.maxQuantity) &&
                ObjectsCompat.equals(products, addon.products);
    }

    public List<AddonProduct> getProducts() {
        return products.getItems();
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(choice, name, mandatory, minQuantity, maxQuantity, products);
    }
}
