/*
 * Builds the current user's profile either from values saved in ProfilePreferences or from an
 * account API result.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.responses.AccountsResponse;

import org.json.JSONObject;

public class UserProfile {

    public int id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String countryCode;
    public String mobileNumber;


    public UserProfile() {
        ProfilePreferences prefs = ProfilePreferences.getInstance();

        this.id = prefs.getProfileId();
        this.firstName = prefs.getFirstname();
        this.lastName = prefs.getLastname();
        this.email = prefs.getEmail();
        this.phone = prefs.getPhone();
        this.countryCode = prefs.getSecurityPhone();
        this.mobileNumber = prefs.getPassword();
    }

    /**
     * Fields are set only on a successful result that has a body. Otherwise they keep Java
     * defaults, id 0 and null strings. countryCode and mobileNumber are never set by this
     * constructor.
     */
    public UserProfile(ApiResult<AccountsResponse> result) {
        if(result.isSuccess() && result.getResultObject() != null) {
            JSONObject json = result.getResultObject();

            // A missing id reads as 0.
            this.id = JsonApiClient.optIntOrDefault(json,"id", 0);
            this.firstName = JsonApiClient.optTrimmedString(json,"firstname", "");
            this.lastName = JsonApiClient.optTrimmedString(json,"lastname", "");
            this.email = JsonApiClient.optTrimmedString(json,"email", "");
            this.phone = JsonApiClient.optTrimmedString(json,"phone", "").trim();
        }
    }
}
