/*
 * Holds a centre's id and name, parsed from JSON or passed in; only a positive id makes it valid.
 */
package com.fenvaza.mallcomm.directory.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class Centre {
    private final int id;
    private final String name;

    public Centre(int id, String name, String countryCode) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return this.id > 0;
    }

    /**
     * The id comes from whichever of "id", "centreid" or "centre_id" optFirstInt picks first, so
     * all three payload spellings parse.
     */
    public Centre(JSONObject object) {
        this.id = JsonApiClient.optFirstInt(object, "id", "centreid", "centre_id");
        this.name = JsonApiClient.optString(object, "name");
        JsonApiClient.optString(object, "country_code");
    }
}
