/*
 * Maps the stream_type string of an item to one of five kinds and supplies the localized list
 * title, exclusive label and view-more label for each. Each constant carries the wire value it is
 * matched against, and toString returns that value rather than the constant name.
 */
package com.fenvaza.mallcomm.model;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import org.json.JSONObject;

public enum ItemType {

    Standard(""),
    Job("jobs"),
    Offer("offers"),
    News("news"),
    Event("events");

    public static ItemType fromJson(final JSONObject json) {
        return ItemType.fromString(JsonApiClient.optTrimmedString(json, "stream_type", ""));
    }

    /**
     * Lookup order is an exact match on the wire value, then valueOf on the lowercased source,
     * then Standard. For example "offers" returns Offer in the loop, "" returns Standard because
     * its value is empty, and null skips straight to Standard.
     */
    public static ItemType fromString(final String source) {
        if (source != null) {
            try {
                for (final ItemType value : values()) {
                    if (value.value.equals(source)) {
                        return value;
                    }
                }
                // valueOf throws for a string that names no constant; the catch below swallows
                // that, and the method falls through to Standard.
                return valueOf(source.toLowerCase());
            } catch (Exception ex) { }
        }
        return ItemType.Standard;
    }

    public final String value;

    ItemType(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getListTitle() {
        // Standard and any unlisted constant share the generic content string; the two label
        // methods below use the same layout.
        switch (this) {
            case Event:
                return MallcommApplication.getStringResource(R.string.content_type_title_events);
            case Offer:
                return MallcommApplication.getStringResource(R.string.content_type_title_offers);
            case News:
                return MallcommApplication.getStringResource(R.string.content_type_title_news);
            case Job:
                return MallcommApplication.getStringResource(R.string.content_type_title_jobs);
            case Standard:
            default:
                return MallcommApplication.getStringResource(R.string.content_type_title_items);
        }
    }

    public String getExclusiveLabel() {
        switch (this) {
            case Event:
                return MallcommApplication.getStringResource(R.string.exclusive_event);
            case Offer:
                return MallcommApplication.getStringResource(R.string.exclusive_offer);
            case News:
                return MallcommApplication.getStringResource(R.string.exclusive_news);
            case Job:
                return MallcommApplication.getStringResource(R.string.exclusive_job);
            case Standard:
            default:
                return MallcommApplication.getStringResource(R.string.exclusive_content);
        }
    }

    public String getViewMoreLabel() {
        switch (this) {
            case Event:
                return MallcommApplication.getStringResource(R.string.view_more_events);
            case Offer:
                return MallcommApplication.getStringResource(R.string.view_more_offers);
            case News:
                return MallcommApplication.getStringResource(R.string.view_more_news);
            case Job:
                return MallcommApplication.getStringResource(R.string.view_more_jobs);
            case Standard:
            default:
                return MallcommApplication.getStringResource(R.string.view_more_content);
        }
    }
}
