/*
 * Reads a payment intent's client secret and payment method from an API result's JSON object and
 * keeps the raw object alongside them.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import org.json.JSONObject;

/**
 * Payment intent response holding the client secret and the payment method.
 */
public class PaymentIntent
{
   private final String clientSecret;
   private final String paymentMethod;
   private final JSONObject rawJson;

   /**
    * Both values are read once from the result object here and never change afterwards.
    */
   public PaymentIntent(ApiResult<PaymentIntent> apiResult) {
      this.rawJson = apiResult.getResultObject();
      JsonApiClient.optString(this.rawJson, "id");
      this.clientSecret = JsonApiClient.optString(this.rawJson, "client_secret");
      this.paymentMethod = JsonApiClient.optString(this.rawJson, "payment_method");
   }

   public String getClientSecret() {
      return this.clientSecret;
   }

   public String getPaymentMethod() {
      return this.paymentMethod;
   }
}
