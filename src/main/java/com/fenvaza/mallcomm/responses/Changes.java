/*
 * Parses a change feed into new StreamItems and deleted ids. A successful reply is either an
 * object with "new" and "deleted" arrays or a bare array, which is read as all new with no
 * deletions. A failed reply gives no items, no deletions and a null newJson. The raw "new" array
 * is kept next to the parsed items.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Changes {
    private List<StreamItem> items;
    private int[] deleted;
    private JSONArray newJson;

    /**
     * Leaves newJson null, so getNewJson returns null for changes built this way.
     */
    public Changes(List<StreamItem> items) {
        this.items = items;
        this.deleted = new int[]{};
    }

    public int[] getDeleted() {
        return deleted;
    }

    // This casts the list to the requested element type
    // without creating a new list
    public <T extends IdProvider> List<T> castItems() {
        // Elements are not checked here, so a wrong T shows up as a ClassCastException only when
        // an element is read.
        return (List<T>) (List) items;
    }

    public JSONArray getNewJson() {
        return newJson;
    }

    public StreamItem findById(final int id) {
        return CollectionUtils.findFirst(items, item -> item.id == id);
    }

    public List<StreamItem> getItems() {
        return items;
    }

    public Changes(ApiResult result) {
        if (result.isSuccess()) {
            if (result.getResultObject() != null) {
                final JSONObject json = result.getResultObject();
                JsonApiClient.optTimestamp(json, "timestamp");
                newJson = JsonApiClient.optJsonArray(json, "new");
                items = StreamItem.parseList(newJson);
                deleted = JsonApiClient.optIntArray(json, "deleted");
            } else {
                newJson = result.getJsonArray();
                items = StreamItem.parseList(newJson);
                deleted = new int[]{};
            }
        } else {
            newJson = null;
            items = Collections.emptyList();
            deleted = new int[]{};
        }
    }
}
