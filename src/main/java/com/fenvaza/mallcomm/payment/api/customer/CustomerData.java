/*
 * Represents a payments customer as a default source, a shipping address and a string metadata
 * map. It is parsed from a customer API response, can take a delivery address through
 * attachSource, and is sent back through toJson when a customer is updated.
 */
package com.fenvaza.mallcomm.payment.api.customer;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.checkout.delivery.CityList;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.integrations.payments.Address;

import org.json.JSONObject;

public class CustomerData implements Jsonable {

    private Address shipping;
    private Metadata metadata;
    private String defaultSource;

    public CustomerData() {
        this.shipping = new Address();
        this.metadata = new Metadata();
    }

    public CustomerData(CityList cities, ApiResult<CustomerData> result) {
        this(cities, result.getResultObject());
    }

    public CustomerData(CityList cities, JSONObject raw) {
        defaultSource = JsonApiClient.optString(raw, "default_source");
        shipping = new Address(JsonApiClient.optJsonObject(raw, "shipping"));
        metadata = new Metadata(JsonApiClient.optJsonObject(raw, "metadata"));
        shipping = new DeliveryAddress(this, cities);
    }


    public Metadata getMetadata() {
        return metadata;
    }

    public Address getShipping() {
        return shipping;
    }

    /**
     * The address writes its parameters into the metadata before it becomes the shipping address,
     * so a later toJson carries both.
     */
    public void attachSource(DeliveryAddress address) {
        address.writeParams(metadata);
        shipping = address;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Written under "source", while the parsing constructor reads "default_source".
            json.put("source", defaultSource);
            json.put("shipping", shipping.toNestedJson());
            json.put("metadata", metadata.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
