/*
 * Represents one option of a Dimension, with an id, a name and a flag marking it as the
 * dimension's default. It keeps a reference to its Dimension so callers can read that dimension's
 * name and index. PriceMatrix uses the index to place the value's id in the matching price-rule
 * slot.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;

import org.json.JSONObject;

public final class DimensionValue implements Jsonable {

    private final Dimension dimension;
    private final int id;
    private final String name;
    private final boolean isDefault;

    public DimensionValue(final Dimension dimension, final JSONObject object) {
        // The dimension must not be null: getDimensionName, equals, hashCode and toJson all read
        // through it.
        this.dimension = dimension;

        this.id = JsonApiClient.optIntOrZero(object, "id");
        this.name = JsonApiClient.optString(object, "name");
        this.isDefault = JsonApiClient.optBoolean(object, "default");
    }

    public Dimension getDimension() {
        return dimension;
    }

    public int getId() {
        return id;
    }

    public String getDimensionName() {
        return dimension.getName();
    }

    public String getName() {
        return name;
    }

    @Override
    public Object toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            object.put("default", isDefault);
            // Written one-based, so index 0 becomes parentIndex 1, the same numbering as the
            // dimension1_id and dimension2_id keys in PriceRule; the constructor does not read
            // this key back.
            object.put("parentIndex", dimension.getIndex() + 1);
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DimensionValue that = (DimensionValue) o;
        // Compares the dimension by name rather than by object, because Dimension.equals compares
        // its values and would otherwise recurse.
        return ObjectsCompat.equals(getDimensionName(), that.getDimensionName()) &&
                ObjectsCompat.equals(id, that.id) &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(isDefault, that.isDefault);
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(getDimensionName(), id, name, isDefault);
    }
}
