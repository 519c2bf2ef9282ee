/*
 * Describes a remote content feed read from JSON: its content type, view layout, field map, URL
 * and optional background colours. loadItems fetches the URL and maps each array element through
 * the field map into the shape the content type expects. It fills in a background colour when the
 * mapped item has none, then lets the content type build the item. The work runs inside an
 * AsyncRequest and reports Success with the item list, or Unknown when the body is not an array or
 * anything throws.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.fenvaza.mallcomm.movies.ContentType;
import com.fenvaza.mallcomm.movies.JsonFieldMap;
import com.fenvaza.mallcomm.movies.SegueType;
import com.fenvaza.mallcomm.movies.model.MovieField;
import com.fenvaza.mallcomm.util.IdCounter;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedSource {

    private final ContentType contentType;
    private final SegueType viewType;
    private final JsonFieldMap feedMap;
    private final String url;
    private List<Integer> backgroundColours;

    /**
     * Returns null unless all four feed keys are present. A failure inside the constructor is
     * logged and also gives null, so callers must check the result.
     */
    public static FeedSource from(JSONObject json) {
        try {
            if(json.has("feed_content_type") && json.has("feed_view_type") &&
                    json.has("feed_map") && json.has("feed_url")) {
                return new FeedSource(json);
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return null;
    }

    private FeedSource(JSONObject json) {
        this.contentType = ContentType.parse(JsonApiClient.optString(json, "feed_content_type"));
        this.viewType = SegueType.parse(JsonApiClient.optString(json, "feed_view_type"));
        this.feedMap = JsonFieldMap.create(contentType.getFieldNames(), JsonApiClient.optJsonObject(json, "feed_map"));
        this.url = JsonApiClient.optString(json, "feed_url");

        // Missing colours give an empty list, which turns off colour assignment in loadItems.
        this.backgroundColours = JsonApiClient.optColorList(json, "feed_bg_colours", Collections.emptyList());
    }

    public AsyncRequest<List<IdProvider>> loadItems(FeedSource feedSource, IdCounter idCounter) {
        return new AsyncRequest<>(() -> {
            try {
                // The GET response body may be any JSON value, and only an array is treated as a
                // feed.
                Object body = JsonApiClient.executeRequest(feedSource.getUrl(), HttpMethod.GET, null, true).getBody();
                if (body instanceof JSONArray) {
                    JsonFieldMap fieldMap = feedSource.getFeedMap();
                    List<IdProvider> items = new ArrayList<>();
                    JSONArray inArray = (JSONArray) body;
                    int count = inArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject in = JsonApiClient.getJsonObjectAt(inArray, i);
                        JSONObject out = fieldMap.extract(in);

                        // Colours are handed out by cycling on the element index: with three
                        // colours, items 0 to 4 get colours 0, 1, 2, 0, 1. The index counts every
                        // array element, including ones dropped later, so skipped items still
                        // advance the cycle.
                        if(!out.has(MovieField.backgroundColour.name()) && !backgroundColours.isEmpty()) {
                            //we need to assign background colours
                            out.put(MovieField.backgroundColour.name(), backgroundColours.get(i % backgroundColours.size()));
                        }
                        // Items the content type cannot parse come back null and are left out
                        // rather than failing the whole feed.
                        IdProvider item = feedSource.getContentType().parseItem(out, idCounter);
                        if(item != null) {
                            items.add(item);
                        }
                    }
                    ApiResult result = ResultStatus.Success.toResult();
                    result.setData(items);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResultStatus.Unknown.toResult();
        });
    }

    /**
     * Maps the feed's segue type to the layout flags used when showing it.
     */
    public ItemFlags getViewType() {
        return viewType.getLayout();
    }

    public ContentType getContentType() {
        return contentType;
    }

    public JsonFieldMap getFeedMap() {
        return feedMap;
    }

    public String getUrl() {
        return url;
    }
}
