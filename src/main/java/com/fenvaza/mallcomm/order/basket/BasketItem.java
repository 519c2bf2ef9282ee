/*
 * Holds one basket line: a product selection, a line id and a quantity. Gross and net line prices
 * come from multiplying the selection's unit price by the quantity, and the line is read from and
 * written to JSON in the server's shape.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.UUID;

import org.json.JSONObject;

public final class BasketItem implements Jsonable {
    private final ProductSelection product;
    private final String id;
    private int quantity;

    public BasketItem(ProductSelection product, int quantity) {
        this.product = product;
        this.id = UUID.randomUUID().toString();
        this.quantity = quantity;
    }

    public BasketItem(ShopContext context, JSONObject json) {
        // The selection is read from the same JSON object as the line's own id and quantity.
        this.product = new ProductSelection(context, json);
        this.id = JsonApiClient.optString(json, "id");
        this.quantity = JsonApiClient.optIntOrZero(json, "quantity");
    }

    /**
     * There is no lower bound: decrementing from 0 gives -1, and the caller decides what reaching
     * zero means.
     */
    public int decrement() {
        quantity--;
        return quantity;
    }

    public ProductSelection getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Throws when the selection has no price; Basket's totals catch this and drop the line.
     */
    public Money getLinePrice() throws ProductPriceNotFoundException {
        return product.getPrice().multiply(quantity);
    }

    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("quantity", quantity);
            product.writeJson(json);
            // If the price is missing this throws, so only "total" is left out of the object.
            json.put("total", getLinePrice().getMinorAmount());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public Money getNetLinePrice() throws ProductPriceNotFoundException {
        return product.getNetPrice().multiply(quantity);
    }

    public String getId() {
        return id;
    }

    public int increment() {
        quantity++;
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
