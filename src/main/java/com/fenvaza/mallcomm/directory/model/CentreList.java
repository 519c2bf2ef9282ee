/*
 * Turns an API result's JSON array into centres and keeps only those with a positive id; a failed
 * result, or one with no array, gives an empty list.
 */
package com.fenvaza.mallcomm.directory.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CentreList {

    private final List<Centre> centres;

    private CentreList() {
        this.centres = new ArrayList<>();
    }

    public List<Centre> getCentres() {
        return centres;
    }

    public int count() {
        return centres.size();
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to that list show through
     * getCentres.
     */
    public CentreList(List<Centre> centres) {
        this.centres = centres;
    }

    /**
     * this() runs first so the list exists even on failure; an element whose id parses to 0 is
     * dropped by isValid.
     */
    public CentreList(ApiResult<CentreList> response) {
        this();

        if (response.isSuccess() && response.getJsonArray() != null) {
            JSONArray array = response.getJsonArray();
            for(int i=0; i<array.length(); i++) {
                JSONObject object = JsonApiClient.getJsonObjectAt(array, i);
                Centre centre = new Centre(object);
                if (centre.isValid()) {
                    centres.add(centre);
                }
            }
        }
    }

}
