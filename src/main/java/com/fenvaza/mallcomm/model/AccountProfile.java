/*
 * Holds a user's profile strings (gender, date of birth, age range, postcode and activity), read
 * once from a JSON object and exposed through plain getters and setters.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class AccountProfile {
    private String gender;
    private String dob;
    private String ageRange;
    private String postcode;
    private String activity;

    /**
     * Values are trimmed only here. The setters store whatever they are given, so a value set with
     * surrounding spaces keeps those spaces.
     */
    public AccountProfile(JSONObject raw) {
        gender = JsonApiClient.optString(raw, "gender").trim();
        dob = JsonApiClient.optString(raw, "dob").trim();
        ageRange = JsonApiClient.optString(raw, "age_range").trim();
        postcode = JsonApiClient.optString(raw, "postcode").trim();
        activity = JsonApiClient.optString(raw, "activity").trim();
        JsonApiClient.optIntOrDefault(raw, "marketing", 0);
    }

    public String getActivity() {
        return activity;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

}
