/*
 * Parses a shop product from JSON into its id, name, description, tags, price matrix, dimensions,
 * add-on groups and media, and serializes it back with the same keys. The ShopContext passed in
 * also goes to the price matrix and add-ons, and it is kept for building a zero price. Price
 * queries go through the PriceMatrix, which reads this product's dimension count and matches the
 * ids of selected DimensionValues and AddonProducts against its rules.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Product implements Jsonable {
    /**
     * Transient and not written by toJson; only getPrice reads it, to make a zero amount.
     */
    private final transient ShopContext context;

    private final int id;
    private final String name;
    private final String description;
    private final List<String> tags;
    private final PriceMatrix priceMatrix;
    private final ItemList<Dimension> dimensions;
    private final ItemList<Addon> addons;

    private final Media media;

    public Product(final ShopContext context, final JSONObject object) {
        this.context = context;

        this.id = JsonApiClient.optIntOrZero(object, "id");
        this.name = JsonApiClient.optString(object, "name");
        this.description = JsonApiClient.optString(object,"description");
        this.tags = StringUtils.normalizeList(JsonApiClient.optStringList(object, "tagList", Collections.emptyList()));

        this.priceMatrix = new PriceMatrix(context, JsonApiClient.optJsonArray(object, "priceMatrix"));
        // The lambda receives each entry's array position, which becomes the dimension's index and
        // so its slot in price matching; entries that are not objects map to null.
        this.dimensions = new ItemList<>(JsonApiClient.optJsonArray(object, "dimensions"),
                (index, dimensionObject) -> dimensionObject != null ? new Dimension(index, dimensionObject) : null);
        this.addons = new ItemList<>(JsonApiClient.optJsonArray(object, "addons"), (m) -> new Addon(context, m));

        this.media = new Media(JsonApiClient.optJsonObject(object, "media"));
    }

    public AddonProduct findAddonProduct(int addonProductId) {
        // Linear search over every product of every add-on group. The first match in order wins,
        // and null means no add-on product has that id.
        for (Addon addon : addons.getItems()) {
            for (AddonProduct addonProduct : addon.getProducts()) {
                if (addonProduct.getId() == addonProductId)
                    return addonProduct;
            }
        }
        return null;
    }

    public ItemList<Addon> getAddons() {
        return addons;
    }

    public Money getPrice() {
        // Uses the cheapest addon-free rule covering all of the product's dimensions; with no such
        // rule the price is zero in the shop's currency.
        final Price matrixPrice = priceMatrix.getPriceForProduct(this);
        return (matrixPrice != null) ? matrixPrice.getGross() : context.getMoney(0L);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Product product = (Product) o;
        // Description and media are not compared. hashCode uses only id, name, tags and
        // priceMatrix, a subset of these fields, so equal products still hash alike.
        return ObjectsCompat.equals(id, product.id) &&
                ObjectsCompat.equals(name, product.name) &&
                ObjectsCompat.equals(tags, product.tags) &&
                ObjectsCompat.equals(priceMatrix, product.priceMatrix) &&
                ObjectsCompat.equals(dimensions, product.dimensions) &&
                ObjectsCompat.equals(addons, product.addons);
    }

    public ItemList<Dimension> getDimensions() {
        return dimensions;
    }

    public int getId() {
        return id;
    }

    public String getMediaUrl() {
        return media.getUrl();
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, name, tags, priceMatrix);
    }

    public String getName() {
        return name;
    }

    public PriceMatrix getPriceMatrix() {
        return priceMatrix;
    }

    public boolean hasMedia() { return media.hasMedia(); }

    @Override
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            object.put("description", description);
            object.put("tagList", new JSONArray(tags));
            object.put("priceMatrix", priceMatrix.toJson());
            object.put("dimensions", dimensions.toJson());
            object.put("addons", addons.toJson());
            object.put("media", media.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
