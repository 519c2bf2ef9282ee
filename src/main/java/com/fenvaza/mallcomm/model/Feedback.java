/*
 * Builds a review record from an API result, reading stream id, rating, comment, state and a
 * dialog config from its JSON object; isValid reports whether a positive stream id was read.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.menu.ReviewDialogConfig;

import org.json.JSONObject;

public class Feedback {

    public int streamId;
    public int rating = 0;
    public String comment = "";
    public int state = 0;
    public ReviewDialogConfig config;

    public boolean isValid() {
        return this.streamId > 0;
    }

    public Feedback(final ApiResult<Feedback> apiResult) {
        final JSONObject json = apiResult.getResultObject();
        // A null result object leaves every default in place, including a null config and streamId
        // 0, so isValid then returns false.
        if (json != null) {
            JsonApiClient.optIntOrDefault(json, "centreid", 0);
            this.streamId = JsonApiClient.optIntOrDefault(json, "streamid", 0);
            this.rating = JsonApiClient.optIntOrDefault(json, "rating", this.rating);
            this.comment = JsonApiClient.optTrimmedString(json, "comment", this.comment);
            this.state = JsonApiClient.optIntOrDefault(json, "state", this.state);
            this.config = new ReviewDialogConfig(JsonApiClient.optJsonObject(json, "config"));
        }
    }
}
