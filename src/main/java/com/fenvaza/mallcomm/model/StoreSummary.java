/*
 * A lighter store record holding only id, name and domains, parsed from the same JSON shapes as
 * Store. parseAll keeps only valid entries in a read-only list, and buildNameList turns such a
 * list into display strings.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSummary {
    public final int localId;
    public final String storeName;
    public final List<String> storeDomains;

    public StoreSummary(JSONObject json) {
        this.localId = JsonApiClient.optFirstInt(json, "localid", "local_id", "id");
        this.storeName = JsonApiClient.optTrimmedString(json, "store_name", "");
        JsonApiClient.optTrimmedString(json, "store_name", "");
        this.storeDomains = JsonApiClient.optStringList(json, "store_domains", Collections.emptyList());
        AccountType.fromJson(json);
    }

    public static List<StoreSummary> parseAll(JSONArray json) {
        if(json == null || json.length() <= 0) {
            return Collections.emptyList();
        }

        List<StoreSummary> items = new ArrayList<>();
        int count = json.length();
        for (int i=0; i<count; i++) {
            JSONObject obj = JsonApiClient.getJsonObjectAt(json, i);
            if(obj != null) {
                StoreSummary store = new StoreSummary(obj);
                if (store.isValid()) {
                    items.add(store);
                }
            }
        }
        return Collections.unmodifiableList(items);
    }

    /**
     * With stores present, the result starts with allCaption followed by each name in order, so
     * two stores give three entries. With no stores it holds only noStoresResult.
     */
    public static List<String> buildNameList(List<StoreSummary> items, String allCaption, String noStoresResult) {
        List<String> out = new ArrayList<>();
        if(items.size() > 0) {
            out.add(allCaption);
            for(StoreSummary store : items) {
                out.add(store.storeName);
            }
        } else {
            out.add(noStoresResult);
        }
        return out;
    }

    /**
     * Unlike Store, no centre id is needed: a positive id and a non-empty name are enough.
     */
    public boolean isValid() {
        return localId > 0 && storeName.length() > 0;
    }
}
