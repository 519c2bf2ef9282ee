/*
 * Reads the texts and button colours for a review dialog from one JSON object into final fields.
 * The two colours use app colour resources as their defaults.
 */
package com.fenvaza.mallcomm.menu;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import org.json.JSONObject;

public class ReviewDialogConfig {
    public final String reviewInfoText;
    public final String reviewSubtitleText;
    public final String dismissButtonText;
    public final String submitButtonText;
    public final String updateButtonText;
    public final String deleteButtonText;
    public final int buttonColour;
    public final int buttonTextColour;

    public ReviewDialogConfig(JSONObject json) {
        // Each text field is whatever optString returns for its key; no fallback strings are set
        // here.
        reviewInfoText = JsonApiClient.optString(json, "review_info_text");
        reviewSubtitleText = JsonApiClient.optString(json, "review_subtitle_text");
        dismissButtonText = JsonApiClient.optString(json, "review_dismiss_btn_text");
        submitButtonText = JsonApiClient.optString(json, "review_submit_btn_text");
        updateButtonText = JsonApiClient.optString(json, "review_update_btn_text");
        deleteButtonText = JsonApiClient.optString(json, "review_delete_btn_text");

        // The resource colour is looked up on every construction, even when the JSON supplies a
        // colour, because the default argument is evaluated before the call.
        buttonColour = JsonApiClient.optColorOrDefault(json, "review_button_colour",
                MallcommApplication.getColourResource(R.color.dialogButtonBackgroundColour));

        buttonTextColour = JsonApiClient.optColorOrDefault(json, "review_button_text_colour",
                MallcommApplication.getColourResource(R.color.dialogButtonTextColour));

        // read but not kept
        JsonApiClient.optTimestamp(json, "review_start_date");
        JsonApiClient.optTimestamp(json, "review_end_date");
    }
}
