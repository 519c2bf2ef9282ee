/*
 * Parses an item's configs object into its list of action tiles, and returns one shared empty
 * instance for null or key-less input.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.menu.Tile;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ItemConfigs {

    private static final ItemConfigs EMPTY = new ItemConfigs();

    public static ItemConfigs getEmpty() {
        return EMPTY;
    }

    public static ItemConfigs fromJson(final JSONObject json) {
        if ((json == null) || (json.length() <= 0)) {
            return getEmpty();
        }

        final ItemConfigs configs = new ItemConfigs();

        // Without action_items the list stays the immutable empty list, so callers must not add to
        // it.
        if (json.has("action_items")) {
            configs.actionItems = Tile.parseList(JsonApiClient.optJsonArray(json, "action_items"));
        }

        return configs;
    }

    public List<Tile> actionItems = Collections.emptyList();
}
