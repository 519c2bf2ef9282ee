/*
 * Parses a store from API JSON, accepting several alternative key names for its id, centre id and
 * name, and exposes the local id as its identity. parseAll turns an array into a read-only list
 * that holds only stores passing isValid and skips entries that are not objects.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store implements IdProvider {
    public final int localId;
    public final int centreId;
    public final String storeName;
    public final String brandName;
    public final String subtitle;
    public final List<String> storeDomains;
    public final List<String> tags;
    public final String logo;
    public final AccountType accountType;

    public Store(JSONObject json) {
        // The first key present wins, so "localid" takes precedence over "local_id" and then "id".
        this.localId = JsonApiClient.optFirstInt(json, "localid", "local_id", "id");
        this.centreId = JsonApiClient.optFirstInt(json, "centreid", "centre_id");
        this.storeName = JsonApiClient.optFirstStringOrEmpty(json, "store_name", "name");
        this.brandName = JsonApiClient.optTrimmedString(json, "brand_name", "");
        this.subtitle = JsonApiClient.optTrimmedString(json, "subtitle", "");
        this.storeDomains = JsonApiClient.optStringList(json, "store_domains", Collections.emptyList());
        this.tags = JsonApiClient.optStringList(json, "tags", Collections.emptyList());
        this.logo = JsonApiClient.optTrimmedString(json, "logo", "");
        JsonApiClient.optTrimmedString(json, "logo_thumb", "");
        JsonApiClient.optTimestamp(json, "createddate");
        JsonApiClient.optTimestamp(json, "modifieddate");
        // The account type is parsed from the same top-level object as the store.
        this.accountType = AccountType.fromJson(json);
    }

    /**
     * A null or empty array returns the shared empty list rather than a new one.
     */
    public static List<Store> parseAll(JSONArray json) {
        if(json == null || json.length() <= 0) {
            return Collections.emptyList();
        }

        List<Store> items = new ArrayList<>();
        int count = json.length();
        for (int i=0; i<count; i++) {
            JSONObject obj = JsonApiClient.getJsonObjectAt(json, i);
            if(obj != null) {
                Store store = new Store(obj);
                if (store.isValid()) {
                    items.add(store);
                }
            }
        }
        return Collections.unmodifiableList(items);
    }

    /**
     * A store needs a positive local id, a positive centre id and a non-empty name to be kept by
     * parseAll.
     */
    public boolean isValid() {
        return localId > 0 && centreId > 0 && storeName.length() > 0;
    }

    @Override
    public int getId() {
        return localId;
    }
}
