/*
 * Pairs an order id with a status and an update time parsed from a server JSON object.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.util.Timestamp;

import org.json.JSONObject;

/**
 * Status of an order with the time it was last updated.
 */
public final class OrderStatusUpdate implements Jsonable
{
    private final String orderId;
    private final OrderStatus status;
    private final Timestamp updatedAt;

    /**
     * A missing or unknown status becomes OrderStatus.NULL through parse. The timestamp is looked
     * up under both the camelCase and the snake_case key.
     */
    public OrderStatusUpdate(String orderId, JSONObject o)
    {
        this.orderId = orderId;
        this.status = OrderStatus.parse(JsonApiClient.optString(o, "status"));
        this.updatedAt = JsonApiClient.optFirstTimestamp(o, "updatedAt", "updated_at");
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Only the status and the time are written, under camelCase keys. A NULL status gives a null
     * value, which org.json treats as removing the key.
     */
    @Override
    public Object toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("status",status.toServerName());
            j.put("updatedAt",updatedAt.toDateString());
        }
        catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return j;
    }
}
