package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.CentreServer.Call;
import server.CentreServer.Failure;

/**
 * The food-ordering and payments paths of the server replacement, answered from
 * stubs/server/ordering.json (shops with their fees, dispatch options, delivery cities and menus,
 * and discount codes) and from what the app sends: each user's basket per shop, orders with the
 * totals worked out here (items, discount, delivery with its free threshold, admin fee), disputes,
 * payment customers and payment intents. No payment is ever taken: orders stay unpaid.
 */
class OrderingRoutes {
    static final String DATA = "stubs/server/ordering.json";

    private final JSONObject data;
    private final Map<String, JSONObject> baskets = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> customers = new HashMap<>();
    private int lastOrder = 1000;

    private OrderingRoutes(JSONObject data) {
        this.data = data;
    }

    static void register(Map<String, Routes.Route> table) throws Exception {
        OrderingRoutes r = new OrderingRoutes(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        table.put("food/v1/shop/*", call -> r.shop(call.args.get(0)));
        table.put("food/v1/restaurant/*", call -> r.restaurant(call.args.get(0)).getJSONObject("menu"));
        table.put("food/v1/restaurant/*/status", call -> new JSONObject().put("dispatch_options", r.restaurant(call.args.get(0)).getJSONArray("dispatch_options")));
        table.put("food/v1/order/delivery/locations/*", call -> r.restaurant(call.args.get(0)).getJSONArray("cities"));
        table.put("food/v1/discount/*/single", call -> r.discount(call.args.get(0)));
        table.put("food/v1/basket/*", r::basket);
        table.put("food/v1/basket", r::basket);
        table.put("food/v1/order", r::orders);
        table.put("food/v1/order/basket/*", r::orderForBasket);
        table.put("food/v1/order/*/status", call -> r.statusOf(r.order(call)));
        table.put("food/v1/order/*/dispute", call -> r.dispute(r.order(call)));
        table.put("food/v1/order/*", r::order);
        table.put("payments/v1/payment/customer", r::customer);
        table.put("payments/v1/payment/customerUpdate", r::customer);
        table.put("payments/v1/payment/paymentIntent", r::paymentIntent);
    }

    private JSONObject shop(String localId) throws Exception {
        JSONObject shop = data.getJSONObject("shops").optJSONObject(localId);
        if (shop == null) {
            throw new Failure(404, "404", "Not found", "This store takes no orders.");
        }
        return shop;
    }

    private JSONObject restaurant(String restaurantId) throws Exception {
        JSONObject shops = data.getJSONObject("shops");
        for (String id : shops.keySet()) {
            if (shops.getJSONObject(id).getString("restaurant_id").equals(restaurantId)) {
                return data.getJSONObject("restaurants").getJSONObject(restaurantId);
            }
        }
        throw new Failure(404, "404", "Not found", "There is no restaurant " + restaurantId + ".");
    }

    private JSONObject discount(String code) throws Exception {
        JSONObject discount = data.getJSONObject("discounts").optJSONObject(code.toUpperCase(Locale.ROOT));
        if (discount == null) {
            throw new Failure(404, "404", "Unknown code", "There is no discount " + code + ".");
        }
        return discount;
    }

    /** A user's basket for a restaurant: read, created or (by its uuid) updated. */
    private Object basket(Call call) throws Exception {
        int profile = call.intParam("profileid");
        if (call.method.equals("PUT")) {
            JSONObject body = (JSONObject) call.body;
            for (Map.Entry<String, JSONObject> entry : baskets.entrySet()) {
                if (entry.getKey().startsWith(profile + "/") && entry.getValue().getString("uuid").equals(body.getString("uuid"))) {
                    entry.setValue(body);
                    return body;
                }
            }
            throw new Failure(404, "404", "Not found", "There is no such basket.");
        }
        restaurant(call.args.get(0));
        String key = profile + "/" + call.args.get(0);
        if (call.method.equals("POST")) {
            baskets.put(key, (JSONObject) call.body);
        }
        JSONObject basket = baskets.get(key);
        if (basket == null) {
            throw new Failure(404, "404", "Not found", "There is no basket yet.");
        }
        return basket;
    }

    private Object orders(Call call) throws Exception {
        if (call.method.equals("POST")) {
            JSONObject order = new JSONObject().put("orderRef", "FO" + (++lastOrder)).put("profileid", call.intParam("profileid"))
                    .put("created_at", now(null)).put("status", "PAYMENT_PENDING").put("disputed", false);
            price(order, (JSONObject) call.body);
            orders.put(order.getString("orderRef"), order);
            return order;
        }
        JSONArray mine = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (order.getInt("profileid") == call.intParam("profileid")) {
                mine.put(order);
            }
        }
        return mine;
    }

    /** An order of the caller's; PUT prices it again from the new body while it is unpaid. */
    private JSONObject order(Call call) throws Exception {
        JSONObject order = orders.get(call.args.get(0));
        if (order == null || order.getInt("profileid") != call.intParam("profileid")) {
            throw new Failure(404, "404", "Not found", "There is no order " + call.args.get(0) + ".");
        }
        if (call.method.equals("PUT")) {
            if (!order.getString("status").equals("PAYMENT_PENDING")) {
                throw new Failure(409, "409", "Order closed", "This order can no longer be changed.");
            }
            price(order, (JSONObject) call.body);
        }
        return order;
    }

    private Object orderForBasket(Call call) throws Exception {
        for (JSONObject order : orders.values()) {
            if (order.getInt("profileid") == call.intParam("profileid")
                    && order.getJSONObject("entity").getString("uuid").equals(call.args.get(0))) {
                return order;
            }
        }
        throw new Failure(404, "404", "Not found", "No order was placed from this basket.");
    }

    private JSONObject statusOf(JSONObject order) throws Exception {
        return new JSONObject().put("status", order.getString("status")).put("updated_at", order.getString("updated_at"));
    }

    private JSONObject dispute(JSONObject order) throws Exception {
        order.put("disputed", true).put("updated_at", now(order.getString("updated_at")));
        return order;
    }

    /**
     * The order's totals from its basket lines and the shop's data: a discount code that the
     * server knows, the delivery fee when delivered (free over the shop's threshold) and the admin
     * fee.
     */
    private void price(JSONObject order, JSONObject body) throws Exception {
        String localId = String.valueOf(body.getJSONObject("store").getInt("id"));
        JSONObject shop = shop(localId);
        JSONObject basket = body.getJSONObject("entity");
        JSONObject summary = body.getJSONObject("summary");
        JSONArray lines = basket.getJSONArray("basket");
        long items = 0;
        for (int i = 0; i < lines.length(); i++) {
            items += lines.getJSONObject(i).getLong("total");
        }
        JSONObject fees = fees(shop);
        boolean delivered = summary.getJSONObject("delivery").getString("type").equals("delivery");
        long delivery = delivered && items <= shop.getLong("free_delivery_over") ? fees.optLong("delivery") : 0;
        long discount = 0;
        JSONObject code = summary.optJSONObject("discount");
        String codeText = code != null ? code.optString("code") : "";
        if (!codeText.isEmpty()) {
            JSONArray rules = discount(codeText).getJSONArray("items");
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                boolean total = rule.getString("target").equals("total");
                long base = total ? items : delivery;
                long off = rule.getString("type").equals("free") ? base : Math.round(base * rule.getLong("value") / 100.0);
                if (total) {
                    discount -= off;
                } else {
                    delivery -= off;
                }
            }
        }
        long admin = fees.optLong("admin"), adminTax = fees.optLong("admin_tax");
        long total = items + discount + delivery + admin;
        JSONObject orderSummary = new JSONObject().put("subtotal", items).put("delivery_type", delivered ? "delivery" : "collect")
                .put("delivery_cost", delivery).put("discount_code", codeText).put("discount_value", discount)
                .put("admin_fee", admin).put("total_value", total);
        if (lines.length() > 0) {
            lines.getJSONObject(0).put("order_summary", orderSummary);
        }
        order.put("store", new JSONObject().put("id", Integer.parseInt(localId)).put("name", shop.getString("name")))
                .put("entity", basket).put("updated_at", now(order.optString("updated_at", null)))
                .put("totals", new JSONObject().put("totalPaymentPrice", total).put("grossCost", items + discount + delivery)
                        .put("netCost", items + discount + delivery).put("taxCost", 0).put("netAdminFee", admin - adminTax)
                        .put("taxAdminFee", adminTax).put("grossAdminFee", admin).put("isoCurrencyCode", shop.getString("currency")))
                .put("totals_discount", new JSONObject().put("net_discount", discount).put("tax_discount", 0).put("gross_discount", discount));
    }

    /** The shop's gross delivery and admin fees, and the admin fee's tax. */
    private static JSONObject fees(JSONObject shop) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray fees = shop.getJSONObject("charges").getJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            JSONObject fee = fees.getJSONObject(i);
            out.put(fee.getString("target"), fee.getLong("net") + fee.getLong("tax"));
            if (fee.getString("target").equals("admin")) {
                out.put("admin_tax", fee.getLong("tax"));
            }
        }
        return out;
    }

    /** The caller's payment customer, made from the profile at first; customerUpdate replaces it. */
    private Object customer(Call call) throws Exception {
        int profile = call.intParam("profileid");
        JSONObject body = (JSONObject) call.body;
        if (call.path.endsWith("customerUpdate")) {
            customers.put(profile, body.getJSONObject("customer"));
        }
        if (!customers.containsKey(profile)) {
            customers.put(profile, new JSONObject().put("default_source", "")
                    .put("shipping", new JSONObject().put("address", new JSONObject())).put("metadata", new JSONObject()));
        }
        return customers.get(profile);
    }

    /** An intent to pay an unpaid order of the caller's; it is never paid here. */
    private Object paymentIntent(Call call) throws Exception {
        JSONObject order = orders.get(call.param("orderRef"));
        if (order == null || order.getInt("profileid") != call.intParam("profileid") || !order.getString("status").equals("PAYMENT_PENDING")) {
            throw new Failure(404, "404", "Not found", "There is no unpaid order " + call.param("orderRef") + ".");
        }
        String id = "pi_" + order.getString("orderRef");
        return new JSONObject().put("id", id).put("client_secret", id + "_secret").put("payment_method", call.param("payment_method"));
    }

    /** Now, or a second after the previous time if that is not earlier, so each change is newer. */
    private static String now(String previous) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = System.currentTimeMillis();
        if (previous != null) {
            time = Math.max(time, format.parse(previous).getTime() + 1000);
        }
        return format.format(new Date(time));
    }
}
