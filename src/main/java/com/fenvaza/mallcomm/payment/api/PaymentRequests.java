/*
 * Builds authenticated POST requests to the payments API that create a customer, update a
 * customer, or create a payment intent. Each public method assembles a JSON body and passes it to
 * buildRequest with a path, query parameters and a parser. buildRequest returns an AsyncRequest
 * whose task calls JsonApiClient.requestJson and then applies the parser to the result through
 * ConditionalFilter.
 */
package com.fenvaza.mallcomm.payment.api;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.collection.ConditionalFilter;
import com.fenvaza.mallcomm.collection.Evaluator;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.fenvaza.mallcomm.http.UrlPath;
import com.fenvaza.mallcomm.payment.api.customer.CustomerData;
import com.fenvaza.mallcomm.checkout.delivery.CityList;
import com.fenvaza.mallcomm.checkout.order.PaymentIntent;
import com.fenvaza.mallcomm.query.QueryParam;

import org.json.JSONObject;

public class PaymentRequests {

    /**
     * Sent both as a body field and as a query parameter on every request here.
     */
    private static final QueryParam CHANNEL_PARAM = QueryParam.createText("channel", "Android");

    private static <T> AsyncRequest<T> buildRequest(Evaluator<T> parser, HttpMethod method, JSONObject body, boolean authRequired, UrlPath path, QueryParam... params) {
        // URL building, the HTTP call and parsing all happen inside the lambda given to
        // AsyncRequest. The lambda returns the raw result after ConditionalFilter has applied the
        // parser.
        return new AsyncRequest<>(() -> {
            ApiResult rawResult = JsonApiClient.requestJson(
                    new RequestBuilder().buildUrl(RequestBuilder.ApiScope.Payments, path, params),
                    method,
                    body,
                    authRequired
            );
            ConditionalFilter.applyIfAllowed(rawResult, parser);
            return rawResult;
        });
    }

    public static class CustomerRequests {

        public static AsyncRequest<CustomerData> createCustomer(String moduleName, CityList cities) {
            JSONObject body = new JSONObject();
            // If adding a field fails, the error is printed and the request is still built with
            // whatever body exists.
            try {
                body.put("module", moduleName);
                body.put(CHANNEL_PARAM.getKey(), CHANNEL_PARAM.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // module is repeated as a query parameter next to channel.
            return buildRequest(
                    ConditionalFilter.wrap(rawResult -> new CustomerData(cities, rawResult)),
                    HttpMethod.POST,
                    body,
                    true,
                    UrlPath.join("payment", "customer"),
                    CHANNEL_PARAM,
                    QueryParam.createText("module", moduleName)
            );
        }

        public static AsyncRequest<CustomerData> updateCustomer(String moduleName, CityList cities, CustomerData customer) {
            JSONObject body = new JSONObject();
            try {
                body.put("module", moduleName);
                body.put(CHANNEL_PARAM.getKey(), CHANNEL_PARAM.getValue());
                // The whole customer, with its shipping address and metadata, is serialized
                // through CustomerData.toJson under "customer".
                body.put("customer", customer.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return buildRequest(
                    ConditionalFilter.wrap(rawResult -> new CustomerData(cities, rawResult)),
                    HttpMethod.POST,
                    body,
                    true,
                    UrlPath.join("payment", "customerUpdate"),
                    CHANNEL_PARAM,
                    QueryParam.createText("module", moduleName)
            );
        }

        /**
         * The order reference and payment method go in both the body and the query string, along
         * with module and channel. The response is parsed into a PaymentIntent.
         */
        public static AsyncRequest<PaymentIntent> createPaymentIntent(String moduleName, String orderNumber, String paymentMethod) {
            JSONObject body = new JSONObject();
            try {
                body.put("module", moduleName);
                body.put("orderRef", orderNumber);
                body.put("payment_method", paymentMethod);
                body.put(CHANNEL_PARAM.getKey(), CHANNEL_PARAM.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return buildRequest(
                    ConditionalFilter.wrap(PaymentIntent::new),
                    HttpMethod.POST,
                    body,
                    true,
                    UrlPath.join("payment", "paymentIntent"),
                    CHANNEL_PARAM,
                    QueryParam.createText("module", moduleName),
                    QueryParam.createText("orderRef", orderNumber),
                    QueryParam.createText("payment_method", paymentMethod)
            );
        }
    }
}
