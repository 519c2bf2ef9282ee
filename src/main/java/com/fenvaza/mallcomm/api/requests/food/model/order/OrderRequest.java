package com.fenvaza.mallcomm.api.requests.food.model.order;

import com.fenvaza.mallcomm.checkout.order.PaymentSummary;
import com.fenvaza.mallcomm.order.basket.Basket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an order's create or update: the shop, the basket and its priced summary (delivery,
 * address, discount, totals).
 */
public class OrderRequest {
    private final int storeId;
    private final Basket basket;
    private final PaymentSummary summary;

    public OrderRequest(int storeId, Basket basket, PaymentSummary summary) {
        this.storeId = storeId;
        this.basket = basket;
        this.summary = summary;
    }

    public JSONObject toJson() {
        try {
            // This produces {"store":{"id":storeId},"entity":basket,"summary":summary}.
            return new JSONObject().put("store", new JSONObject().put("id", storeId))
                    .put("entity", basket.toJson()).put("summary", summary.toJson());
        } catch (JSONException e) {
            // Rethrown unchecked, so toJson declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
