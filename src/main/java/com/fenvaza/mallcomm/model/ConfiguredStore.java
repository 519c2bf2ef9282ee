/*
 * Extends a parsed Store with its configuration, read from the nested "configs" object, while the
 * store fields and the address come from the same top-level JSON.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import org.json.JSONObject;

public class ConfiguredStore extends Store {

    public final StoreConfig configs;

    public ConfiguredStore(JSONObject json) {
        super(json);
        configs = StoreConfig.parse(json, JsonApiClient.optJsonObject(json, "configs"));

    }

    public ConfiguredStore(ApiResult result) {
        this(result.getResultObject());
    }
}
