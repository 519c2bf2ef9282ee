/*
 * Wraps the optional content_data object of a stream item and reads typed fields from it on
 * demand, so nothing is copied out of the JSON when it is built. fromJson returns one shared empty
 * instance for null or empty input, and each getter passes the held object and its candidate keys
 * to JsonApiClient. The has…Details checks combine the title, the content and a pair of date
 * getters to tell whether the object holds enough for a given item type.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ContentData {

    /**
     * Shared by every caller that gets an empty result; its json stays null, so its public json
     * field must not be assigned.
     */
    private static final ContentData EMPTY = new ContentData();

    public static ContentData getEmpty() {
        return EMPTY;
    }

    public static ContentData fromJson(final JSONObject json) {
        // A JSONObject with no keys counts as empty too, so {} yields the shared instance rather
        // than a new wrapper.
        if ((json == null) || (json.length() <= 0)) {
            return getEmpty();
        }
        final ContentData contentData = new ContentData();
        contentData.json = json;
        return contentData;
    }

    public JSONObject json;

    public String getContent() {
        return JsonApiClient.optString(json, "content");
    }

    /**
     * Each date getter passes the generic keys first and a type-specific key last; event, job,
     * news and offer differ only in that last key.
     */
    public String getEndDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "enddate", "end_date", "event_end_date");
    }

    public String getStartDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "startdate", "start_date", "event_start_date");
    }

    public String getJobEndDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "enddate", "end_date", "job_end_date");
    }

    public String getJobStartDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "startdate", "start_date", "job_start_date");
    }

    public String getNewsEndDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "enddate", "end_date", "news_end_date");
    }

    public String getNewsStartDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "startdate", "start_date", "news_start_date");
    }

    public String getOfferEndDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "enddate", "end_date", "offer_end_date");
    }

    public String getOfferStartDate() {
        return JsonApiClient.optFirstStringOrEmpty(json, "startdate", "start_date", "offer_start_date");
    }

    public List<String> getTags() {
        return JsonApiClient.optStringList(json, "tags", Collections.<String>emptyList());
    }

    public String getTitle() {
        return JsonApiClient.optString(json, "title");
    }

    /**
     * The && chain short-circuits, so later lookups are skipped as soon as one field has length
     * zero.
     */
    public boolean hasEventDetails() {
        return (getTitle().length() > 0)
            && (getContent().length() > 0)
            && (getStartDate().length() > 0)
            && (getEndDate().length() > 0);
    }

    public boolean hasJobDetails() {
        return (getTitle().length() > 0)
            && (getContent().length() > 0)
            && (getJobStartDate().length() > 0)
            && (getJobEndDate().length() > 0);
    }

    public boolean hasNewsDetails() {
        return (getTitle().length() > 0)
            && (getContent().length() > 0)
            && (getNewsStartDate().length() > 0)
            && (getNewsEndDate().length() > 0);
    }

    public boolean hasOfferDetails() {
        return (getTitle().length() > 0)
            && (getContent().length() > 0)
            && (getOfferStartDate().length() > 0)
            && (getOfferEndDate().length() > 0);
    }
}
