/*
 * An order item created from a shop context and one JSON object holding its id and name.
 */
package com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONObject;

public class OrderItem
{
    public OrderItem(ShopContext shopContext, JSONObject j)
    {
        JsonApiClient.optIntOrZero(j,"id");
        JsonApiClient.optString(j,"name");
    }
}
