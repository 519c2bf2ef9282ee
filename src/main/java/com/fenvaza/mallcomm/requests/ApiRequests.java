/*
 * Builds deferred calls to the food ordering API for orders, discounts, baskets and restaurants.
 * Every public method goes through the private request helper. Each call supplies a parser wrapped
 * by ConditionalFilter.wrapSuccess, an HTTP method, an optional JSON body, a forceJsonDetail flag
 * and URL path segments. The helper builds the URL under the FoodOrdering scope, makes the JSON
 * call and lets ConditionalFilter apply the parser before returning the ApiResult through
 * AsyncRequest. Most parsers pass the caller's ShopContext into the model constructor along with
 * result.getResultObject().
 */
package com.fenvaza.mallcomm.requests;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.JsonFactory;
import com.fenvaza.mallcomm.collection.Evaluator;
import com.fenvaza.mallcomm.collection.ConditionalFilter;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.fenvaza.mallcomm.http.UrlPath;
import com.fenvaza.mallcomm.query.QueryParam;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.checkout.delivery.CityList;
import com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch.DispatchConfig;
import com.fenvaza.mallcomm.ordering.menu.MenuCategory;
import com.fenvaza.mallcomm.checkout.order.DiscountGroup;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.api.requests.food.model.order.OrderRequest;
import com.fenvaza.mallcomm.checkout.order.OrderStatusUpdate;

import org.json.JSONObject;

public class ApiRequests {
    // Runs a food ordering request and lets the parser read its result
    private static <T> AsyncRequest<T> request(Evaluator<T> parser, HttpMethod method, JSONObject body, boolean forceJsonDetail,
            UrlPath path, QueryParam... params) {
        // The URL build and the network call sit inside the lambda given to AsyncRequest, so they
        // happen whenever AsyncRequest runs it, not while the lambda is being built.
        return new AsyncRequest<>(() -> {
            ApiResult result = JsonApiClient.requestJson(new RequestBuilder().buildUrl(RequestBuilder.ApiScope.FoodOrdering, path, params), method, body, forceJsonDetail);
            // The parser is not called directly; applyIfAllowed decides whether it runs on this
            // result, and the result is returned in either case.
            ConditionalFilter.applyIfAllowed(result, parser);
            return result;
        });
    }

    /**
     * Reads pass forceJsonDetail as true; create and updateOrder send a body built from the basket
     * checkout and pass false.
     */
    public static class OrderRequests {
        public static AsyncRequest<ItemList<Order>> getAll() {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new ItemList<>(result.getJsonArray(),
                    new JsonFactory<Order>() {
                @Override
                public Order create(JSONObject json) {
                    // An element becomes an Order only if Order.fetch finds a ShopContext for it,
                    // and the new order is then attached back to that context.
                    ShopContext context = Order.fetch(json);
                    if (context != null) {
                        Order order = new Order(context, json);
                        context.attachOrder(order);
                        return order;
                    }
                    // With no context, the raw JSON is logged and null is handed to ItemList for
                    // that element.
                    MallcommApplication.log("orders.all - fishForContext Failed", json.toString());
                    return null;
                }
            })), HttpMethod.GET, null, true,
                    UrlPath.of("order"));
        }

        /**
         * Converts the basket checkout into an OrderRequest, POSTs it to "order" and parses the
         * reply as an Order for this context; a null checkout throws before any request is built.
         */
        public static AsyncRequest<Order> create(ShopContext context, Basket basket) {
            OrderRequest orderRequest = basket.getCheckout().toOrderRequest();
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Order(context, result.getResultObject())),
                    HttpMethod.POST, orderRequest.toJson(), false,
                    UrlPath.of("order"));
        }

        public static AsyncRequest<CityList> getDeliveryLocations(ShopContext context) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new CityList(result.getJsonArray())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("order", "delivery", "locations", context.getRestaurantId()));
        }

        /**
         * Hits order/{orderId}/dispute but parses the reply as an Order.
         */
        public static AsyncRequest<Order> getDispute(ShopContext context, String orderId) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Order(context, result.getResultObject())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("order", orderId, "dispute"));
        }

        /**
         * Looks the order up by basket UUID, not by order id.
         */
        public static AsyncRequest<Order> getForBasket(ShopContext context, Basket basket) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Order(context, result.getResultObject())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("order", "basket", basket.getUuid()));
        }

        public static AsyncRequest<Order> getOrder(ShopContext context, String orderId) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Order(context, result.getResultObject())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("order", orderId));
        }

        /**
         * Takes no context; the status model gets only the orderId passed in plus the result
         * object.
         */
        public static AsyncRequest<OrderStatusUpdate> getStatus(String orderId) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new OrderStatusUpdate(orderId, result.getResultObject())), HttpMethod.GET, null, true,
                    UrlPath.of("order", orderId, "status"));
        }

        /**
         * Sends the same body as create, but with PUT to the existing order's reference, so the
         * order must already have one.
         */
        public static AsyncRequest<Order> updateOrder(ShopContext context, Basket basket,
                Order order) {
            OrderRequest orderRequest = basket.getCheckout().toOrderRequest();
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Order(context, result.getResultObject())),
                    HttpMethod.PUT, orderRequest.toJson(), false,
                    UrlPath.of("order", order.getOrderRef()));
        }
    }

    public static class DiscountRequests {
        public static AsyncRequest<DiscountGroup> getDiscount(ShopContext context, String code) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new DiscountGroup(context, result.getResultObject())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("discount", code, "single"));
        }
    }

    /**
     * Every basket call passes forceJsonDetail as true, including the POST and PUT that send
     * basket.toJson().
     */
    public static class Baskets {
        public static AsyncRequest<Basket> get(ShopContext context) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Basket(context, result.getResultObject())), HttpMethod.GET, null, true,
                    UrlPath.of("basket", context.getRestaurantId()));
        }

        public static AsyncRequest<Basket> create(ShopContext context, Basket basket) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Basket(context, result.getResultObject())), HttpMethod.POST, basket.toJson(), true,
                    UrlPath.of("basket", context.getRestaurantId()));
        }

        /**
         * Unlike get and create, this URL is just "basket", with no restaurant id.
         */
        public static AsyncRequest<Basket> update(ShopContext context, Basket basket) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new Basket(context, result.getResultObject())), HttpMethod.PUT, basket.toJson(), true,
                    UrlPath.of("basket"));
        }
    }

    public static class Restaurants {
        public static AsyncRequest<MenuCategory> get(ShopContext context) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(result -> new MenuCategory(context, result.getResultObject())),
                    HttpMethod.GET, null, true,
                    UrlPath.of("restaurant", context.getRestaurantId()));
        }

        /**
         * The parser is DispatchConfig's constructor applied to the whole result, not to
         * result.getResultObject() as elsewhere.
         */
        public static AsyncRequest<DispatchConfig> getStatus(ShopContext context) {
            return ApiRequests.request(ConditionalFilter.wrapSuccess(DispatchConfig::new),
                    HttpMethod.GET, null, true,
                    UrlPath.of("restaurant", context.getRestaurantId(), "status"));
        }
    }
}
