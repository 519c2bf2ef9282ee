/*
 * Holds a store's configured extras: action tiles, opening hours, address lines, featured image,
 * description and payment connected ids. parse reads most of these from the nested configs object
 * but takes the address lines from the outer store JSON. When configs is null or empty it returns
 * the single shared EMPTY instance with its default fields, so the address is not read at all in
 * that case.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.menu.ImageSource;
import com.fenvaza.mallcomm.menu.OpeningHours;
import com.fenvaza.mallcomm.menu.Tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreConfig {

    private static final StoreConfig EMPTY = new StoreConfig();

    public List<Tile> actionItems = Collections.emptyList();
    public List<OpeningHours> openingTimes = Collections.emptyList();
    public List<String> addressLines = new ArrayList<>();
    public ImageSource featuredImage = ImageSource.EMPTY;
    public String description = "";

    /**
     * Each value is trimmed and only non-blank results are kept, so null and whitespace-only
     * address parts leave no empty lines.
     */
    private void addAddressLines(String... lines) {
        if(lines != null) {
            for(String line : lines) {
                if (line != null) {
                    line = line.trim();
                    if(line.length() > 0) {
                        addressLines.add(line);
                    }
                }
            }
        }
    }

    public static StoreConfig empty() {
        return EMPTY;
    }

    public static StoreConfig parse(JSONObject json, JSONObject configs) {
        if(configs == null || configs.length() <= 0) {
            return empty();
        }

        StoreConfig out = new StoreConfig();
        if(configs.has("action_items")) {
            JSONArray itemsJson = JsonApiClient.optJsonArray(configs, "action_items");
            out.actionItems = Tile.parseList(itemsJson);
        }

        JSONObject openingTimesJson = JsonApiClient.optJsonObject(configs, "open_closing_times");
        if(openingTimesJson != null) {
            JSONArray dayList = JsonApiClient.optJsonArray(openingTimesJson, "day");
            JSONArray timeList = JsonApiClient.optJsonArray(openingTimesJson, "time");
            if(dayList != null && timeList != null) {
                out.openingTimes = new ArrayList<>();
                // Days and times are paired by index, and extra entries in the longer array are
                // ignored: 7 days with 5 times give 5 pairs.
                int count = dayList.length();
                if(count > timeList.length()) {
                    count = timeList.length();
                }
                for(int i=0; i<count; i++) {
                    // Each pair is tried on its own, so a bad entry is printed and skipped while
                    // the rest are still read. Pairs that fail isValid are also dropped.
                    try {
                        OpeningHours item = new OpeningHours(dayList.getString(i), timeList.getString(i));
                        if(item.isValid()) {
                            out.openingTimes.add(item);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // These are read from the outer store JSON, in order from the first address line to the
        // postcode.
        out.addAddressLines(
                JsonApiClient.optString(json,"address1"),
                JsonApiClient.optString(json,"address2"),
                JsonApiClient.optString(json,"address3"),
                JsonApiClient.optString(json,"address4"),
                JsonApiClient.optString(json,"postcode")
        );

        out.featuredImage = new ImageSource(JsonApiClient.optJsonObject(configs, "featured_image"));
        out.description = JsonApiClient.optString(configs,"description");
        JsonApiClient.optString(configs,"subtitle");

        // The connected ids stay null unless their key is present.
        if(configs.has("iap_stripe_express_connected_id")) {
            out.iapExpressConnectedId = JsonApiClient.optString(configs, "iap_stripe_express_connected_id");
        }
        if(configs.has("iap_stripe_test_express_connected_id")) {
            out.iapTestExpressConnectedId = JsonApiClient.optString(configs, "iap_stripe_test_express_connected_id");
        }

        return out;
    }

    private String iapExpressConnectedId;
    private String iapTestExpressConnectedId;

    public String getIapExpressConnectedId() {
        return iapExpressConnectedId;
    }

    public String getIapTestExpressConnectedId() {
        return iapTestExpressConnectedId;
    }
}
