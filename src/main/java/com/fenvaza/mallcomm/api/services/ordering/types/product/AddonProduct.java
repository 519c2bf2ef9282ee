/*
 * Holds one selectable product inside an Addon group, parsed from JSON with an id, name and
 * description plus a reference to the owning Addon. PriceMatrix compares its id with a rule's
 * addon_id, and Product.findAddonProduct searches by this id.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONObject;

public final class AddonProduct implements Jsonable {
    private final Addon addon;

    private final int id;
    private final String name;
    private final String description;

    public AddonProduct(final ShopContext context, final Addon addon, final JSONObject object) {
        this.addon = addon;

        this.id = JsonApiClient.optIntOrZero(object, "id");
        this.name = JsonApiClient.optString(object, "name");
        this.description = JsonApiClient.optString(object, "description");
    }

    public Addon getAddon() {
        return addon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes id, name and description into the caller's object, so other code can add these fields
     * to a JSON object it already holds; toJson passes a fresh one.
     */
    public JSONObject fillJson(final JSONObject object) {
        try {
            object.put("id", id);
            object.put("name", name);
            object.put("description", description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public Object toJson() {
        return fillJson(new JSONObject());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AddonProduct that = (AddonProduct) o;
        // The owning addon is left out of equality and hashing: Addon.equals compares its
        // products, so including it here would make the two equals methods call each other without
        // end.
        return ObjectsCompat.equals(id, that.id) &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, name, description);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
