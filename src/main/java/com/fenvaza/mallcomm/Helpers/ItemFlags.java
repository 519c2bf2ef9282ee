package com.fenvaza.mallcomm.Helpers;

import android.content.Context;

import com.fenvaza.mallcomm.model.Category;
import com.mallcommapp.savills.R;

/**
 * The screen (segue) that a category opens. A category's type on the server is one of these names;
 * the app_ ones are the app's own screens, which stand as categories with negative ids.
 */
public enum ItemFlags {
    /**
     * A server type must equal one of these names exactly, case included, so renaming a constant
     * changes what it matches.
     */
    segue1, segue2, segue_web, segue_web_list, segue_rss, segue_carousel, segue_home_list, segue_locals,
    segue_offers, segue_my_events, segue_offers_categorised, segue_events_categorised, segue_jobs_categorised,
    segue_news_categorised, segue_qr_reader, app_favourites, app_notifications, app_search, app_ordering;

    /** A type that this app doesn't know opens as a plain list. */
    public static ItemFlags fromValue(String value) {
        for (ItemFlags flag : values()) {
            if (flag.name().equals(value)) {
                return flag;
            }
        }
        // A null or unknown name also ends here, since matching is exact.
        return segue1;
    }

    /** The category of one of the app's own screens, named by its label. */
    public Category getCategory(Context context) {
        // The id is -1 minus the ordinal, e.g. app_favourites (ordinal 15) gets -16, so reordering
        // the constants changes these ids.
        Category category = new Category(-1 - ordinal());
        // Any other constant, a segue one included, gets the food ordering label.
        category.name = context.getString(this == app_favourites ? R.string.action_favourites
                : this == app_notifications ? R.string.notifications
                : this == app_search ? R.string.action_search : R.string.food_ordering);
        category.setSegue(this);
        return category;
    }

    /** What the list holds, as the empty list names it. */
    public String getName() {
        // Any list that is not offers, events or jobs, a plain list included, is named news.
        return isOffers() ? "offers" : isEvents() ? "events" : this == segue_jobs_categorised ? "jobs" : "news";
    }

    /** A list segue, which a category's feed source may replace by its own view type. */
    public boolean isConfigurable() {
        return this == segue1 || this == segue_carousel;
    }

    public boolean allowsLogoTitle() {
        return this == segue_home_list;
    }

    public boolean allowsNegativeId() {
        // Only the app_ constants; getCategory gives their categories negative ids.
        return name().startsWith("app_");
    }

    /** The QR reader is a scanner, not a screen of items. */
    public boolean isNavigable() {
        return this != segue_qr_reader;
    }

    public boolean isWebView() {
        return this == segue_web;
    }

    public boolean isCategorised() {
        // Matched by name, so any new constant ending in _categorised joins this group.
        return name().endsWith("_categorised");
    }

    public boolean isOffers() {
        return this == segue_offers || this == segue_offers_categorised;
    }

    public boolean isEvents() {
        return this == segue_my_events || this == segue_events_categorised;
    }

    /** Offers carry their benefit's colour. */
    public boolean hasCustomColours() {
        return isOffers();
    }

    /** Lists whose new items are counted as alerts. */
    public boolean hasAlerts() {
        return isOffers() || isEvents();
    }

    public boolean hasAppAlerts() {
        return this == app_notifications;
    }

    public boolean isAlerts() {
        return hasAlerts() || hasAppAlerts();
    }

    /** Stores are filtered by the category's tags. */
    public boolean hasTagFilter() {
        return this == segue_locals;
    }
}
