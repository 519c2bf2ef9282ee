/*
 * Reads attending, comment and limit_reached from a successful reply; on failure the fields keep
 * Java defaults, so both flags read false and getComment returns null.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

public class AttendanceResponse {
    private boolean attending;
    private boolean limitReached;
    private String comment;

    public AttendanceResponse(ApiResult result) {
        if (result.isSuccess()) {
            attending = JsonApiClient.optBoolean(result.getResultObject(), "attending");
            comment = JsonApiClient.optString(result.getResultObject(), "comment");
            limitReached = JsonApiClient.optBoolean(result.getResultObject(), "limit_reached");
        }
    }

    public String getComment() {
        return comment;
    }

    public boolean isAttending() {
        return attending;
    }

    public boolean isLimitReached() {
        return limitReached;
    }
}
