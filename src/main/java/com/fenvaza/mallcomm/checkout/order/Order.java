/*
 * Models a placed order read from server JSON: its reference, status, timestamps, price and
 * discount totals, dispute flag and the basket it holds, all priced in the given shop's context.
 * The static fetch resolves that shop from the order JSON before construction, blocking the caller
 * while it does so. After construction, mergeFrom and applyStatusUpdate change state only when the
 * incoming data is strictly newer, so repeated or stale updates are ignored. Reading accepts both
 * camel-case and snake-case keys, but toJson writes camel-case keys, apart from "totals_discount".
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch.OrderItem;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.util.Timestamp;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public final class Order implements Jsonable
{
    private final String orderRef;
    /**
     * status, updatedAt and disputed are the fields the merge methods change after construction.
     */
    private OrderStatus status;

    private final Timestamp createdAt;
    private Timestamp updatedAt;
    private final Timestamp deletedAt;

    private final PaymentBreakdown totals;
    private final DiscountSummary totalsDiscount;
    private final Basket entity;

    private ShopContext store;
    private boolean disputed;
    private String disputeReason;

    // Blocks until the order's shop has been fetched.
    static public ShopContext fetch(JSONObject json)
    {
        // The shop id is read from the nested "store" object.
        int storeId = Order.getStoreId(json);

        CompletableFuture<ShopContext> completable = new CompletableFuture<>();

        // fetchShop completes the future from its callback, and get() waits on the calling thread
        // until that happens, with no timeout.
        ApiClient.getInstance().fetchShop(storeId, completable::complete);

        try
        {
            return completable.get();
        }
        catch (InterruptedException|ExecutionException e)
        {
            // Interruption or a failed fetch returns null, so callers have to handle a missing
            // shop.
            e.printStackTrace();
            return null;
        }
    }

    public static int getStoreId(JSONObject json)
    {
        JSONObject store = JsonApiClient.optJsonObject(json, "store");
        return JsonApiClient.optIntOrZero(store, "id");
    }

    public Order(ShopContext store, JSONObject json)
    {
        this.store = store;

        orderRef = JsonApiClient.optFirstStringOrEmpty(json,"orderRef","order_ref");
        status = OrderStatus.parse(JsonApiClient.optString(json, "status"));

        createdAt = JsonApiClient.optFirstTimestamp(json, "createdAt", "created_at");
        updatedAt = JsonApiClient.optFirstTimestamp(json, "updatedAt", "updated_at");
        deletedAt = JsonApiClient.optFirstTimestamp(json, "deletedAt", "deleted_at");

        JSONObject totals = JsonApiClient.optJsonObject(json, "totals");
        this.totals = new PaymentBreakdown(store, totals);

        JSONObject totalsDiscount = JsonApiClient.optJsonObject(json, "totals_discount");
        this.totalsDiscount = new DiscountSummary(store, totalsDiscount);

        JSONObject orderStore = JsonApiClient.optJsonObject(json, "store");
        OrderItem orderItem = new OrderItem(store, orderStore);

        disputed = JsonApiClient.optBoolean(json, "disputed");
        disputeReason = JsonApiClient.optFirstString(json, "disputeReason", "dispute_reason");

        JSONObject basket = JsonApiClient.optJsonObject(json, "entity");
        entity = new Basket(store, basket);
        // The basket gets a back-reference to this order as the last step, once every field has
        // been assigned.
        entity.setFulfillment(this);
    }

    public boolean isEditable()
    {
        // A NULL status counts as editable, along with CREATED, EDITING and PAYMENT_PENDING; every
        // other status is locked.
        switch (status)
        {
            default:
                return false;
            case NULL:
            case CREATED:
            case EDITING:
            case PAYMENT_PENDING:
                return true;
        }
    }

    public ShopContext getStore()
    {
        return store;
    }

    public Basket getEntity()
    {
        return entity;
    }

    @Override
    public Object toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("orderRef", orderRef);
            json.put("status", status.toServerName());
            json.put("createdAt", createdAt.toDateString());
            json.put("updatedAt", updatedAt.toDateString());
            json.put("deletedAt", deletedAt.toDateString());
            json.put("totals", totals.toJson());
            json.put("totals_discount", totalsDiscount.toJson());
            json.put("disputed", disputed);
            json.put("disputeReason", disputeReason);
        }
        catch (Exception e)
        {
            // Any exception is logged, and the JSON is returned with only the keys written before
            // the failure.
            MallcommApplication.logException(e);
        }

        return json;
    }

    public int getItemCount()
    {
        return entity.getTotalQuantity();
    }

    public String getOrderRef()
    {
        return orderRef;
    }

    public OrderStatus getStatus()
    {
        return status;
    }

    public Money getTotal()
    {
        return store.toMoney(totals.sumNetAndTax());
    }

    public Timestamp getUpdatedAt()
    {
        return updatedAt;
    }

    public boolean hasOrderRef()
    {
        // An empty reference counts as having none.
        return orderRef.length() > 0;
    }

    public Boolean getDisputed()
    {
        return disputed;
    }

    /**
     * Copies disputed, status and updatedAt from other only when other's updatedAt is after this
     * order's. Equal timestamps leave the order unchanged and return false. orderRef is not
     * compared, so callers must pass the same order.
     */
    public boolean mergeFrom(Order other)
    {
        boolean updated = false;
        boolean newer = other.getUpdatedAt().isAfter(getUpdatedAt());

        if (newer)
        {
            disputed = other.disputed;
            status = other.status;
            updatedAt = other.updatedAt;
            updated = true;
        }

        return updated;
    }

    /**
     * Unlike mergeFrom, this checks the order reference first and also requires a change of
     * status. A newer update that carries the same status leaves updatedAt as it was and returns
     * false.
     */
    public boolean applyStatusUpdate(OrderStatusUpdate update)
    {
        boolean updated = false;
        boolean correctOrder = orderRef.equals(update.getOrderId());
        boolean newer = correctOrder && update.getUpdatedAt().isAfter(getUpdatedAt());

        if (correctOrder && newer)
        {
            if (status != update.getStatus())
            {
                status = update.getStatus();
                updatedAt = update.getUpdatedAt();

                updated = true;
            }
        }

        return updated;
    }
}
