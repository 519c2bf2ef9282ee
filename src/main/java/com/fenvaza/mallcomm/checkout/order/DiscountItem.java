/*
 * Describes one discount inside a group: what it targets, whether it is a percentage or free, and
 * a numeric value, all read from JSON. applyTo turns the discount into a signed money adjustment
 * for a given amount. toJson writes the parsed enums back through toKey, so an unknown target or
 * type is left out of the output.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.Objects;

import org.json.JSONObject;

public class DiscountItem implements Jsonable
{
    private final DiscountTarget target;
    private final DiscountType type;
    /**
     * For a percent discount this is the percentage, narrowed to int when applied.
     */
    private final long value;

    public DiscountItem(ShopContext store, JSONObject json)
    {
        target = DiscountTarget.parse(JsonApiClient.optString(json, "target"));
        type = DiscountType.parse(JsonApiClient.optString(json, "type"));
        value = JsonApiClient.optLong(json, "value");
    }

    /**
     * A percent discount returns a negative amount: a 10% discount on 500 minor units gives -50. A
     * free discount returns the whole input, negated, and any other type gives zero.
     */
    public Money applyTo(Money input)
    {
        switch (type)
        {
            // The default branch is listed first, but it is taken only for NULL, because a switch
            // picks its branch by case label and not by position. type is never null because
            // DiscountType.parse falls back to NULL.
            default:
                return Money.withMinorAmount(input, 0);
            case free:
                input = Money.withMinorAmount(input, -input.getMinorAmount());
                break;
            case percent:
                // value is cast to int before percentOf, and the resulting share is negated.
                input = Money.withMinorAmount(input, -input.percentOf((int)value).getMinorAmount());
                break;
        }

        return input;
    }

    public DiscountTarget getTarget()
    {
        return target;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            // toKey gives null for NULL, and org.json's put then removes the key, so an unknown
            // target or type is missing from the JSON.
            json.put("target", target.toKey());
            json.put("type", type.toKey());
            json.put("value", value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || o.getClass() != DiscountItem.class) return false;
        DiscountItem that = (DiscountItem) o;
        // value is boxed for Objects.equals, so this compares the numbers themselves.
        return Objects.equals(target, that.target)
            && Objects.equals(type, that.type)
            && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(target, type, value);
    }

    @Override
    public String toString()
    {
        return toJson().toString();
    }
}
