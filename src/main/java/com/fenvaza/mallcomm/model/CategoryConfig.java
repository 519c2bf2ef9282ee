/*
 * Holds per-category list settings parsed from a config JSON object and keeps the raw text for
 * toJsonString. fromJson starts every field at its default and overwrites it only when the
 * matching key is present. A null or empty object returns the shared DEFAULT instance instead of a
 * new one.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.AppFlavors;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.menu.MapHash;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CategoryConfig implements Category.CategorySettings {

    public List<String> listCategories = Collections.emptyList();
    public int listLimit = 0;
    /**
     * Evaluated for each new instance, DEFAULT included, so the build variant decides the
     * fallback.
     */
    public boolean refinePopupMenu = AppFlavors.isVariant40();
    public boolean detailsSwiping = true;
    public FeedSource feedSource;
    public String rawJson;
    public String loyaltyCentre;

    /**
     * Shared by every caller of getDefault; changing it changes every category that holds it.
     */
    private static final CategoryConfig DEFAULT = new CategoryConfig();

    public static CategoryConfig getDefault() {
        return DEFAULT;
    }

    public static CategoryConfig fromJson(JSONObject raw) {
        if (raw == null || raw.length() <= 0)
            return getDefault();

        CategoryConfig res = new CategoryConfig();
        res.rawJson = raw.toString();

        // Only the first of the three keys found is read; a later spelling is ignored when an
        // earlier one exists.
        if (raw.has("list_categories"))
            res.listCategories = JsonApiClient.optStringList(raw, "list_categories", res.listCategories);
        else if (raw.has("store_list_categories"))
            res.listCategories = JsonApiClient.optStringList(raw, "store_list_categories", res.listCategories);
        else if (raw.has("item_list_categories"))
            res.listCategories = JsonApiClient.optStringList(raw, "item_list_categories", res.listCategories);

        if (raw.has("list_limit"))
            res.listLimit = JsonApiClient.optIntOrDefault(raw, "list_limit", 0);

        if (raw.has("list_refine_popup_menu"))
            res.refinePopupMenu = JsonApiClient.optBooleanOrDefault(raw, "list_refine_popup_menu", res.refinePopupMenu);

        if (raw.has("list_details_page_swiping"))
            res.detailsSwiping = JsonApiClient.optBooleanOrDefault(raw, "list_details_page_swiping", true);

        if (raw.has("segue_centre_loyalty")) {
            res.loyaltyCentre = JsonApiClient.optString(raw, "segue_centre_loyalty");
        }

        MapHash.fromJson(raw);

        // FeedSource is built from the whole config object, and getSegue reads its view type.
        res.feedSource = FeedSource.from(raw);

        return res;
    }

    @Override
    public List<String> getTagValues() {
        return listCategories;
    }

    @Override
    public String getLoyaltyCentre() {
        return loyaltyCentre;
    }

    @Override
    public boolean isGroupShare() {
        return detailsSwiping;
    }

    @Override
    public String toJsonString() {
        // DEFAULT and any config without raw text give an empty string here.
        return rawJson == null ? "" : rawJson;
    }

    @Override
    public boolean isRefinable() {
        return refinePopupMenu;
    }

    @Override
    public FeedSource getFeedSource() {
        return feedSource;
    }

    @Override
    public int getItemLimit() {
        return listLimit;
    }

    /**
     * The segue comes from the feed source, and is null when there is none.
     */
    public ItemFlags getSegue() {
        return feedSource != null
                ? feedSource.getViewType()
                : null;
    }
}
