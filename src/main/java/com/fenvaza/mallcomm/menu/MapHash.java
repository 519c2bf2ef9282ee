/*
 * Reports whether a JSON object carries a "map_hash" key. fromJson returns an instance when the
 * key is there and null when it is not.
 */
package com.fenvaza.mallcomm.menu;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class MapHash {
    // the hash is not kept
    private MapHash(String hash) {
    }

    public static MapHash fromJson(JSONObject json) {
        if (json.has("map_hash")) {
            String hash = JsonApiClient.optTrimmedString(json, "map_hash", "");
            return new MapHash(hash);
        }

        return null;
    }
}
