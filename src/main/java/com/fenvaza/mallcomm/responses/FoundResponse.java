/*
 * Reads "found" from a successful reply; a failed request also yields false, so it looks the same
 * as "not found".
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

public class FoundResponse {
    public final boolean found;

    public FoundResponse(ApiResult response) {
        if (response.isSuccess()) {
            found = JsonApiClient.optBoolean(response.getResultObject(), "found");
        } else {
            found = false;
        }
    }
}
