/*
 * Reads the intro background upload from an API result. When it has a non-empty "src", it creates
 * a RemoteImage under the key "introBackground" and registers it so RemoteImage.byKey can find it;
 * otherwise image stays null.
 */
package com.fenvaza.mallcomm.remote.images;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import org.json.JSONObject;

public class IntroBackgroundResponse {

    private final RemoteImage image;

    public IntroBackgroundResponse(ApiResult<IntroBackgroundResponse> response) {
        if (response.isSuccess() && response.getResultObject() != null) {
            JSONObject object = JsonApiClient.optJsonObject(response.getResultObject(), "intro_background_upload");

            String url = JsonApiClient.optString(object, "src");
            if (!url.isEmpty()) {
                // load compares this upload timestamp with the one stored for the cached copy to
                // decide whether to download again.
                long timestamp = JsonApiClient.optTimestamp(object, "uploaded_timestamp");
                image = new RemoteImage("introBackground", url, timestamp);
                image.register();
            } else {
                image = null;
            }
        } else {
            image = null;
        }
    }

    public RemoteImage getImage() {
        return image;
    }
}
