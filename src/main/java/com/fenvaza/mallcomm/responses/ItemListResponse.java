/*
 * Parses a reply's bare JSON array into StreamItems; a failed reply gives an empty immutable list
 * rather than null.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.StreamItem;

import java.util.Collections;
import java.util.List;

public class ItemListResponse {
    private List<StreamItem> items;

    public ItemListResponse(ApiResult response) {
        if (response.isSuccess()) {
            items = StreamItem.parseList(response.getJsonArray());
        } else {
            items = Collections.emptyList();
        }
    }

    public List<StreamItem> getItems() {
        return items;
    }
}
