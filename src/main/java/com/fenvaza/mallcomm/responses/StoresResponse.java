/*
 * Holds the stores from a reply that is either a bare JSON array, kept as storesJson, or an object
 * with a "stores" array, in which case storesJson stays null. A failed reply gives an empty list
 * and null JSON.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Store;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class StoresResponse {
    public final List<Store> stores;
    public final JSONArray storesJson;

    public StoresResponse(List<Store> stores) {
        this.stores = stores;
        this.storesJson = null;
    }

    /**
     * Keeps stores whose storeDomains contain tag; with no match this unfiltered response is
     * returned, and a filtered copy has null storesJson.
     */
    public StoresResponse filterByTag(String tag) {
        List<Store> newList = CollectionUtils.filterList(stores, item -> item.storeDomains.contains(tag));
        if (newList.size() > 0) {
            return new StoresResponse(newList);
        } else {
            return this;
        }
    }

    public JSONArray getStoresJson() {
        return this.storesJson;
    }

    public Store findById(final int id) {
        return CollectionUtils.findFirst(stores, item -> item.localId == id);
    }

    /**
     * True only for exactly one store whose account type also reports single store; zero stores or
     * several give false.
     */
    public boolean isSingleStore() {
        return stores.size() == 1 && stores.get(0).accountType.isSingleStore();
    }

    public StoresResponse(ApiResult<StoresResponse> result) {
        if (result.isSuccess()) {
            storesJson = result.getJsonArray();
            if (storesJson != null) {
                stores = Store.parseAll(result.getJsonArray());
            } else {
                stores = Store.parseAll(JsonApiClient.optJsonArray(result.getResultObject(), "stores"));
            }
        } else {
            stores = Collections.emptyList();
            storesJson = null;
        }
    }
}
