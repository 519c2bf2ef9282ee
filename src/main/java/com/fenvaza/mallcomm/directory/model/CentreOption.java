/*
 * Wraps one centre option from JSON: the account type it is meant for, a title, an option title
 * and an option location; the two has-checks treat empty text as absent.
 */
package com.fenvaza.mallcomm.directory.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.model.AccountType;

import org.json.JSONObject;

public class CentreOption {
    final AccountType audience;
    final String title;
    final String optionTitle;
    final String optionLocation;

    /**
     * The audience comes from AccountType.fromJson over the whole object rather than from one
     * named key.
     */
    public CentreOption(JSONObject object) {
        this.audience = AccountType.fromJson(object);
        this.title = JsonApiClient.optString(object, "title");
        this.optionTitle = JsonApiClient.optString(object, "option_title");
        this.optionLocation = JsonApiClient.optString(object, "option_location");
    }

    public AccountType getAudience() {
        return audience;
    }

    public String getOptionLocation() {
        return optionLocation;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    /**
     * Assumes optionTitle is non-null; an empty string counts as no option title.
     */
    public boolean hasOptionTitle() {
        return this.optionTitle.length() > 0;
    }

    public boolean hasTitle() {
        return this.title.length() > 0;
    }
}
