/*
 * Represents a named promotion made of a code, a description and a list of discount items, built
 * from JSON within a shop context. It writes itself back to JSON under the same keys. Its
 * equality, hash and string form all come from those three fields, and toString is the JSON text.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.Objects;

import org.json.JSONObject;

public class DiscountGroup implements Jsonable
{
    private final String code;
    private final String description;
    private final ItemList<DiscountItem> items;

    public DiscountGroup(ShopContext store, JSONObject json)
    {
        code = JsonApiClient.optString(json, "code");
        description = JsonApiClient.optString(json, "description");
        // ItemList receives the raw "items" array together with a factory that builds each
        // DiscountItem for the same shop.
        items = new ItemList<>(JsonApiClient.optJsonArray(json, "items"), (it) -> new DiscountItem(store, it));
    }

    public String getCode()
    {
        return code;
    }

    public ItemList<DiscountItem> getItems()
    {
        return items;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("code", code);
            json.put("description", description);
            json.put("items", items.toJson());
        }
        catch (Exception e)
        {
            // When a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The exact class is compared, so an instance of a subclass never equals a DiscountGroup.
        if (o == null || o.getClass() != DiscountGroup.class) return false;
        DiscountGroup that = (DiscountGroup) o;
        return Objects.equals(code, that.code)
            && Objects.equals(description, that.description)
            && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(code, description, items);
    }

    @Override
    public String toString()
    {
        return toJson().toString();
    }
}
