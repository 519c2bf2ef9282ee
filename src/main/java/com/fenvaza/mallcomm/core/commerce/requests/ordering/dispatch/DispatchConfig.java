/*
 * Turns the ordering configuration in an API result into a lookup of dispatch options by
 * DispatchType. DispatchConfig reads the dispatch_options array, and DispatchOptions builds one
 * DispatchOption per element into a map. Callers then use isActive or anyActive to ask whether a
 * way of dispatching is switched on. A type absent from the server list counts as inactive.
 */
package com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ordering configuration holding the dispatch options, each of which can be active or not.
 */
public class DispatchConfig
{
    private final DispatchOptions dispatchOptions;
    public DispatchConfig(ApiResult<DispatchConfig> apiResult) {
        // If the array is null, DispatchOptions leaves its map empty, and every activity check
        // then returns false.
        this.dispatchOptions = new DispatchOptions(JsonApiClient.optJsonArray(apiResult.getResultObject(), "dispatch_options"));
    }

    public DispatchOptions getDispatchOptions() {
        return dispatchOptions;
    }

    /**
     * holds a map of the dispatch options, whether {@link DispatchOption#active} or not, for each type of dispatch.
     */
    public static class DispatchOptions
    {
        public final Map<DispatchType, DispatchOption> optionsByType = new HashMap<>();

        DispatchOptions(JSONArray jsonArray)
        {
            if(jsonArray != null)
            {
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject j = JsonApiClient.getJsonObjectAt(jsonArray,i);
                    DispatchOption dispatchOption = new DispatchOption(j);
                    // The map is keyed by the parsed type, so when the server lists one type
                    // twice, the later element replaces the earlier.
                    this.optionsByType.put(dispatchOption.type, dispatchOption);
                }
            }
        }

        /**
         * Returns true at the first given type whose option exists and is active. For example,
         * anyActive(delivery, collection) with only collection active returns true, while a null
         * or empty argument list returns false.
         */
        public boolean anyActive(DispatchType... types)
        {
            if(types != null)
            {
                for(DispatchType type : types)
                {
                    DispatchOption option = this.optionsByType.get(type);
                    if(option != null && option.active)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isActive(DispatchType type)
        {
            DispatchOption option = this.optionsByType.get(type);
            return option != null && option.active;
        }
    }

    public static class DispatchOption {
        public final DispatchType type;
        public final boolean active;

        DispatchOption(JSONObject j)
        {
            // The type string must match a constant name exactly, including case. Otherwise
            // valueOf throws, and nothing here catches it, so building the whole configuration
            // fails.
            this.type = DispatchType.valueOf(JsonApiClient.optString(j, "type"));
            this.active = JsonApiClient.optBoolean(j, "active");
        }
    }

    /**
     * The different types of dispatch
     */
    public enum DispatchType
    {
        on_site,
        collection,
        delivery,
        fast_food;

        /**
         * Only delivery and collection have a closed message; on_site and fast_food return an
         * empty string.
         */
        public String getClosedMessage()
        {
            switch (this)
            {
                case delivery: return MallcommApplication.getStringResource(R.string.ordering_dispatch_type_closed_delivery);
                case collection: return MallcommApplication.getStringResource(R.string.ordering_dispatch_type_closed_collect);
            }
            return "";
        }
    }
}
