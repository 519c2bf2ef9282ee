/*
 * Keeps a shopping basket: its id, status, timestamps and lines, with a map from each product
 * selection to its line so that adds and removals find the line directly. A basket is either built
 * fresh or read from server JSON, and it is written back in the same shape, with the order summary
 * nested in the first line. A BasketCalculator tied to the basket prices it. The package-private
 * calculateTotal and calculateSubtotal that the calculator calls drop lines whose price cannot be
 * found, from both the list and the map. The order summary and fulfilment are held for checkout
 * and take no part in equality.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.checkout.order.OrderSummary;
import com.fenvaza.mallcomm.util.Timestamp;

import androidx.core.util.ObjectsCompat;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Basket implements Jsonable {
    private final String uuid;
    private BasketStatus status;

    private final BasketItemList items;
    /**
     * Maps each product selection to its line and is kept in step with items on every add and
     * remove, so lookups depend on ProductSelection's equals and hashCode. It is marked transient,
     * and the JSON constructor rebuilds it from items.
     */
    private final transient Map<ProductSelection, BasketItem> itemsByProduct;
    private final transient BasketCalculator calculator;
    private final ShopContext context;
    private Timestamp createdAt, updatedAt, deletedAt;

    private transient OrderSummary orderSummary;
    private transient Order fulfillment;

    /**
     * A fresh basket gets a random id, status NULL, a creation time of now, and empty update and
     * delete times. The calculator is built last because its constructor prices the basket and so
     * reads items and the index.
     */
    public Basket(ShopContext context) {
        this.context = context;
        this.uuid = UUID.randomUUID().toString();
        this.status = BasketStatus.NULL;
        this.createdAt = Timestamp.now();
        this.updatedAt = Timestamp.empty();
        this.deletedAt = Timestamp.empty();

        this.items = new BasketItemList();
        this.itemsByProduct = new HashMap<>();
        this.calculator = new BasketCalculator(context, this);
    }

    public Basket(ShopContext context, JSONObject json) {
        this.context = context;
        this.uuid = JsonApiClient.optString(json, "uuid");
        this.status = BasketStatus.parse(json, "status");

        this.createdAt = JsonApiClient.optTimestampOrEmpty(json, "created_at");
        this.updatedAt = JsonApiClient.optTimestampOrEmpty(json, "updated_at");
        this.deletedAt = JsonApiClient.optTimestampOrEmpty(json, "deleted_at");

        // The order summary sits inside the first element of the "basket" array, which is the same
        // place toJson writes it back to.
        final JSONArray basket = JsonApiClient.optJsonArray(json, "basket");
        final JSONObject basketRoot = JsonApiClient.getJsonObjectAt(basket, 0);
        final JSONObject orderSummaryJson = JsonApiClient.optJsonObject(basketRoot, "order_summary");
        if (orderSummaryJson != null) {
            this.orderSummary = new OrderSummary(orderSummaryJson);
        }

        // The same "basket" array is parsed a second time, now into lines. If two lines share a
        // product selection, the later one wins in the index while both stay in the list.
        this.items = new BasketItemList(context, JsonApiClient.optJsonArray(json, "basket"));
        this.itemsByProduct = new HashMap<>();
        for (BasketItem item : this.items.getItems()) {
            this.itemsByProduct.put(item.getProduct(), item);
        }

        // Here too the calculator comes last, after the lines and index are filled.
        this.calculator = new BasketCalculator(context, this);
    }

    /**
     * NULL and CREATED both count as open; ORDERED alone closes the basket.
     */
    public boolean isOpen() {
        return status != BasketStatus.ORDERED;
    }

    /**
     * Lowers the quantity by one and returns the new count; at zero the line is removed from the
     * basket.
     */
    public int decreaseQuantity(ProductSelection product) {
        final BasketItem item = itemsByProduct.get(product);
        if (item != null) {
            final int qty = item.decrement();
            // Removal happens only when the count lands exactly on zero. An unknown selection
            // returns 0 and changes nothing.
            if (qty == 0) {
                removeProduct(product);
            }
            return qty;
        }

        return 0;
    }

    /** The calculator, as the checkout and the order requests reach it. */
    public BasketCalculator getCheckout() {
        return calculator;
    }

    public BasketCalculator getCalculator() {
        return calculator;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Basket basket = (Basket) o;

        // Equality needs the same id and equal line lists, and hashCode uses the same two fields.
        return ObjectsCompat.equals(uuid, basket.uuid) && ObjectsCompat.equals(items, basket.items);
    }

    public String getName() {
        // Returns the first non-empty product name in line order, or an empty string when there
        // are no lines or every name is empty.
        for(BasketItem item: items.getItems()) {
            String name = item.getProduct().getProduct().getName();
            if (!name.isEmpty()) {
                return name;
            }
        }

        return "";
    }

    public List<BasketItem> getItems() {
        return items.getItems();
    }

    public int getMaxItems() {
        return context.getMaxItems();
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(uuid, items);
    }

    public int getItemCount() {
        return items.getItems().size();
    }

    public int getTotalQuantity() {
        int ret = 0;

        // Sums units across lines. Lines with quantities 2 and 3 give 5 here, while getItemCount
        // gives 2.
        for(BasketItem item: items.getItems()) {
            ret += item.getQuantity();
        }

        return ret;
    }

    public OrderSummary getOrderSummary() {
        return orderSummary;
    }

    public Order getFulfillment() {
        return fulfillment;
    }

    /**
     * Sum of line prices; a line whose price cannot be found is removed from the list while
     * iterating, and from itemsByProduct.
     */
    Money calculateTotal() {
        Money total = context.createMoney(0);

        ListIterator<BasketItem> iter = items.getItems().listIterator();
        while (iter.hasNext()) {
            final BasketItem item = iter.next();
            try {
                total = total.add(item.getLinePrice());

            } catch (ProductPriceNotFoundException e) {
                iter.remove();
                // The two-argument remove drops the index entry only if it still maps to this very
                // item.
                itemsByProduct.remove(item.getProduct(), item);
            }
        }

        return total;
    }

    /**
     * Same as calculateTotal but using net prices, with the same removal of unpriced lines.
     */
    Money calculateSubtotal() {
        Money total = context.createMoney(0);

        ListIterator<BasketItem> iter = items.getItems().listIterator();
        while (iter.hasNext()) {
            final BasketItem item = iter.next();
            try {
                total = total.add(item.getNetLinePrice());

            } catch (ProductPriceNotFoundException e) {
                iter.remove();
                itemsByProduct.remove(item.getProduct(), item);
            }
        }

        return total;
    }

    public String getUuid() {
        return uuid;
    }

    public int addItem(BasketItem newItem) {
        // For a selection already present, only that line's count is bumped and the passed item is
        // discarded. Otherwise the passed item is stored with its quantity forced to 1, whatever
        // it held before.
        final BasketItem existing = itemsByProduct.get(newItem.getProduct());
        if (existing != null) {
            return existing.increment();
        }
        else {
            newItem.setQuantity(1);
            items.add(newItem);
            itemsByProduct.put(newItem.getProduct(), newItem);
            return 1;
        }
    }

    public int addProduct(ProductSelection product) {
        final BasketItem existing = itemsByProduct.get(product);
        if (existing != null) {
            return existing.increment();
        }
        else {
            // Both the index key and the new line hold the result of product.copy(), not the
            // caller's instance.
            final ProductSelection copy = product.copy();
            final BasketItem item = new BasketItem(copy, 1);
            items.add(item);
            itemsByProduct.put(copy, item);
            return 1;
        }
    }

    public int removeProduct(ProductSelection product) {
        // Returns the quantity the removed line held, or 0 when the selection was not in the
        // basket.
        final BasketItem item = itemsByProduct.get(product);
        if (item != null) {
            items.remove(item);
            itemsByProduct.remove(item.getProduct());
            return item.getQuantity();
        }

        return 0;
    }

    public void setFulfillment(Order fulfillment) {
        this.fulfillment = fulfillment;
    }

    public void setOrderSummary(OrderSummary orderSummary) {
        this.orderSummary = orderSummary;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        // Any failure while writing is printed, and the partly filled object is still returned.
        JSONObject json = new JSONObject();

        try {
            json.put("uuid", uuid);
            json.put("status", status.toJson());
            json.put("created_at", createdAt.toJson());
            json.put("updated_at", updatedAt.toJson());
            json.put("deleted_at", deletedAt.toJson());

            final JSONArray basket = items.toJson();
            if (orderSummary != null) {
                // The summary is attached only when there is at least one line to carry it.
                JSONObject item = JsonApiClient.getJsonObjectAt(basket, 0);
                if (item != null) {
                    item.put("order_summary", orderSummary.toJson());
                }
            }

            json.put("basket", basket);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Copies status and the three timestamps only when the ids match; lines, summary and
     * fulfilment are left untouched. Returns whether the copy happened.
     */
    public boolean updateFrom(Basket basket) {
        // Make sure this is the same basket!
        if (basket.getUuid().equals(uuid)) {
            status = basket.status;
            createdAt = basket.createdAt;
            updatedAt = basket.updatedAt;
            deletedAt = basket.deletedAt;

            return true;
        }

        return false;
    }
}
