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


    /**
     * Copies the fields as they stand from the stored profile preferences.
     */
    public UserProfile() {
        ProfilePreferences it = ProfilePreferences.getInstance();

        this.id = it.getProfileId();
        this.firstName = it.getFirstname();
        this.lastName = it.getLastname();
        this.email = it.getEmail();
        this.phone = it.getPhone();
        // The country code comes from the security phone getter and the mobile number from the
        // password getter.
        this.countryCode = it.getSecurityPhone();
        this.mobileNumber = it.getPassword();
    }

    /**
     * When the result is not successful or has no object, every field is left at its default: zero
     * or null.
     */
    public UserProfile(ApiResult<AccountsResponse> result) {
        if(result.isSuccess() && result.getResultObject() != null) {
            JSONObject it = result.getResultObject();

            this.id = JsonApiClient.optIntOrDefault(it,"id", 0);
            this.firstName = JsonApiClient.optTrimmedString(it,"firstname", "");
            this.lastName = JsonApiClient.optTrimmedString(it,"lastname", "");
            this.email = JsonApiClient.optTrimmedString(it,"email", "");
            this.phone = JsonApiClient.optTrimmedString(it,"phone", "").trim();
        }
    }
}
