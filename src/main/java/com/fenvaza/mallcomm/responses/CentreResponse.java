/*
 * Holds a centre id with its store summaries, parsed from a reply whose id is read from
 * "centre_id" or "centreid"; a failed reply gives id 0 and an empty list.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.StoreSummary;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CentreResponse {
    public final int centreId;
    public final List<StoreSummary> stores;

    public CentreResponse(int centreId, List<StoreSummary> stores) {
        this.centreId = centreId;
        this.stores = stores;
    }

    /**
     * Keeps stores whose storeDomains contain domain; if none match, this unfiltered response is
     * returned, so a caller cannot tell "no match" apart from "not filtered".
     */
    public CentreResponse filterByCategory(String domain) {
        List<StoreSummary> newList = CollectionUtils.filterList(stores, item -> item.storeDomains.contains(domain));
        if (newList.size() > 0) {
            return new CentreResponse(centreId, newList);
        } else {
            return this;
        }
    }

    public CentreResponse(ApiResult result) {
        if (result.isSuccess()) {
            final JSONObject json = result.getResultObject();
            centreId = JsonApiClient.optFirstInt(json, "centre_id", "centreid");
            stores = StoreSummary.parseAll(JsonApiClient.optJsonArray(json, "stores"));
        } else {
            centreId = 0;
            stores = Collections.emptyList();
        }
    }
}
