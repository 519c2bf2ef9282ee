/*
 * Parses a reply's JSON array into a Category; on failure, changes is an empty Category rather
 * than null.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Category;

public class ChangesResponse {
    public final Category changes;

    public ChangesResponse(ApiResult response) {
        if (response.isSuccess()) {
            changes = Category.fromArray(response.getJsonArray());
        } else {
            changes = new Category();
        }
    }

    public Category getChanges() {
        return changes;
    }
}
