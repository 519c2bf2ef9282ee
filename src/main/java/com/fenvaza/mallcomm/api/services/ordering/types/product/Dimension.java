/*
 * Describes one axis along which a product varies, with its name, its position among the product's
 * dimensions and its DimensionValue options. Each value keeps a reference to this Dimension. The
 * index decides which slot a value fills when PriceMatrix matches price rules.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;

import org.json.JSONObject;

public final class Dimension implements Jsonable {
    private final int index;
    private final String name;
    private final ItemList<DimensionValue> values;

    /**
     * Transient because the constructor derives it from values; the JSON does not store it
     * separately.
     */
    private final transient DimensionValue defaultValue;

    public Dimension(final int index, final JSONObject object) {
        this.index = index;
        this.name = JsonApiClient.optString(object, "name");
        this.values = new ItemList<>(JsonApiClient.optJsonArray(object, "values"), (m) -> new DimensionValue(this, m));
        // Must run after values is assigned; it searches the list with ItemList.find for the value
        // flagged default.
        this.defaultValue = values.find(DimensionValue::isDefault);
    }

    public DimensionValue getDefaultValue() {
        return defaultValue;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public ItemList<DimensionValue> getValues() {
        return values;
    }

    @Override
    public Object toJson() {
        final JSONObject object = new JSONObject();
        try {
            // The index is not written here; Product passes each dimension's array position to the
            // constructor instead.
            object.put("name", name);
            object.put("values", values.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Dimension dimension = (Dimension) o;
        return ObjectsCompat.equals(name, dimension.name) &&
                ObjectsCompat.equals(values, dimension.values);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(name, values);
    }
}
