/*
 * Models a category tree parsed from API JSON. Each node reads its own fields and builds its
 * children recursively through fromJson, dropping entries that are not valid. A node's segue is an
 * ItemFlags value derived lazily from its type string and cached, and setSegue and setType keep
 * the type and the cache in step. Settings come from a CategoryConfig, which can replace a
 * configurable segue during parsing. The lookup helpers walk the tree depth-first, testing the
 * parent before its children.
 */
package com.fenvaza.mallcomm.model;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.fragments.MallcommFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements IdProvider {

    public int categoryId, parentCategoryId, policyId;

    public String name = "";

    /**
     * Set by loadChildren and addChild; null for a root.
     */
    public Category parent;

    /**
     * Order among siblings, assigned by loadChildren; addChild leaves it unchanged.
     */
    public int position;

    private String type;

    /**
     * Filled from type on the first getSegue call; setType clears it so the segue is derived
     * again.
     */
    private ItemFlags segueCache;

    public String icon;
    public int colour;
    public String orderBy;
    public String url;

    public String dataJson;
    public String alertTitle;
    public String alertMessage;

    public boolean permissionToView;
    public boolean approvedUsersOnly;
    public boolean approved2UsersOnly;

    public boolean hidden;

    public boolean showItemAge;

    public IconButtonStyle theme;

    public AttachmentRules quickShare;

    /**
     * Holds the shared default until a config is parsed; see getConfigOrDefault before changing
     * it.
     */
    private CategoryConfig config = CategoryConfig.getDefault();

    /**
     * Stays null until children are loaded, added or reserved, so getChildren can return null.
     */
    private List<Category> children = null;

    public Category() { /* No-Op */ }

    public Category(int catId) {
        categoryId = catId;
    }

    public Category(ApiResult<Category> result) {
        this(result.isSuccess() ? result.getResultObject() : null);
    }

    public Category(JSONObject raw) {
        if (raw != null) {
            categoryId = JsonApiClient.optIntOrDefault(raw, "id", 0);
            // The alternate key's value is passed as the default for the first key. So
            // "parent_category_id" wins over "parent_categoryid", which wins over 0. policyId
            // checks "policyid" first, then "policy_id".
            parentCategoryId = JsonApiClient.optIntOrDefault(raw, "parent_category_id", JsonApiClient.optIntOrDefault(raw, "parent_categoryid", 0));
            policyId = JsonApiClient.optIntOrDefault(raw, "policyid", JsonApiClient.optIntOrDefault(raw, "policy_id", 0));
            name = JsonApiClient.optString(raw, "name");
            type = JsonApiClient.optString(raw, "type");
            icon = JsonApiClient.optString(raw, "icon");
            // Missing colour defaults to opaque black.
            colour = JsonApiClient.optColorOrDefault(raw, "colour", Color.BLACK);
            orderBy = JsonApiClient.optString(raw, "orderby");
            url = JsonApiClient.optString(raw, "url");

            dataJson = JsonApiClient.optString(raw, "data_json");
            alertTitle = JsonApiClient.optString(raw, "alert_title");
            alertMessage = JsonApiClient.optString(raw, "alert_message");

            permissionToView = JsonApiClient.optFlag(raw, "permission_to_view");
            approvedUsersOnly = JsonApiClient.optFlag(raw, "approved_users_only");
            approved2UsersOnly = JsonApiClient.optFlag(raw, "approved2_users_only");
            hidden = JsonApiClient.optFlag(raw, "hidden");
            showItemAge = JsonApiClient.optFlag(raw, "show_item_age");
            config = CategoryConfig.fromJson(JsonApiClient.optJsonObject(raw, "config"));

            // The segue may be replaced by the one given in the config
            if (getSegue().isConfigurable()) {
                ItemFlags s = config.getSegue();
                if (s != null) {
                    setSegue(s);
                }
            }

            // theme and quickShare are built only when their keys are present, so either may stay
            // null.
            if (JsonApiClient.optJsonObject(raw, "theme") != null) {
                theme = new IconButtonStyle(this, JsonApiClient.optJsonObject(raw, "theme"));
            }

            JSONArray quickShareConfig = JsonApiClient.optJsonArray(raw, "quickshare_config");
            if (quickShareConfig != null)
                quickShare = new AttachmentRules(quickShareConfig);

            loadChildren(JsonApiClient.optJsonArray(raw, "children"));
        }
    }

    /**
     * Replaces any existing children with a fresh list. Numbering starts at this node's position
     * and advances only for kept children. While the constructor runs, position is still 0, so an
     * array whose second entry is invalid gives positions 0 and 1. A failing entry is logged and
     * skipped.
     */
    private void loadChildren(JSONArray raw) {
        if (raw != null) {
            int len = raw.length();
            children = new ArrayList<>(len);
            for (int i = 0, childPos = position; i < len; i++) {
                try {
                    Category child = fromJson(raw.getJSONObject(i));
                    if (child != null) {
                        child.parent = this;
                        child.position = childPos++;
                        children.add(child);
                    }
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                }
            }
        }
    }

    /**
     * Wraps a bare array in a nameless root with id 0. The root fails isValid itself but lets the
     * find methods search the parsed categories.
     */
    public static Category fromArray(JSONArray raw) {
        Category array = new Category();
        array.loadChildren(raw);
        return array;
    }

    /**
     * Returns null when raw is null, lacks "id", or the parsed category fails isValid, so callers
     * must check the result.
     */
    public static Category fromJson(JSONObject raw) {
        if (raw != null && raw.has("id")) {
            Category r = new Category(raw);
            if (r.isValid()) {
                return r;
            }
        }

        return null;
    }

    /**
     * DEFAULT is one instance shared by every category without its own config. It is swapped for a
     * fresh instance here so a caller's changes cannot reach the other categories.
     */
    public CategoryConfig getConfigOrDefault() {
        if (config == CategoryConfig.getDefault()) {
            config = new CategoryConfig();
        }
        return config;
    }

    /**
     * Replaces the config without re-running the segue override the constructor applies.
     */
    public CategoryConfig updateConfig(JSONObject json) {
        config = CategoryConfig.fromJson(json);
        return config;
    }

    public interface CategoryFilter {
        boolean matches(Category c);
    }

    /**
     * Pre-order walk: this node is tested before its children, and matches are collected in that
     * order.
     */
    private List<Category> collectMatching(CategoryFilter filter) {
        List<Category> matches = new ArrayList<>();
        if (filter.matches(this)) {
            matches.add(this);
        }
        if (children != null) {
            for (Category child : children) {
                matches.addAll(child.collectMatching(filter));
            }
        }
        return matches;
    }

    public List<Category> findByName(String name) {
        return collectMatching(item -> StringUtils.containsIgnoreCase(item.name, name));
    }

    /**
     * Stores the flags and writes their string form into type, so getType reflects the new segue.
     */
    public void setSegue(ItemFlags segue) {
        segueCache = segue;
        type = segue.toString();
    }

    public void setType(String type) {
        this.type = type;
        this.segueCache = null;
    }

    public void addChild(Category category) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(category);
        category.parent = this;
    }

    /**
     * Allocates a list only when none exists yet; an existing list is left as it is.
     */
    public void reserveChildren(int count) {
        if (children == null) {
            children = new ArrayList<>(count);
        }
    }

    /**
     * Depth-first with the parent tested first. Returns the first match, which can be this node,
     * or null when nothing matches.
     */
    public Category findFirst(CategoryFilter filter) {
        if (filter.matches(this)) {
            return this;
        }
        if (children != null) {
            for (Category child : children) {
                Category match = child.findFirst(filter);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    @Override
    public int getId() {
        return categoryId;
    }

    public Category findById(int id) {
        return findFirst(category -> category.categoryId == id);
    }

    public ItemFlags getSegue() {
        if (segueCache == null) {
            segueCache = ItemFlags.fromValue(type);
        }
        return segueCache;
    }

    /**
     * Builds a new list on each call, or returns an immutable empty list when there are no
     * children.
     */
    public List<Category> getVisibleChildren(boolean includeHidden) {
        if (children != null && children.size() > 0) {
            List<Category> array = new ArrayList<>(children.size());
            for (Category c : children) {
                if (includeHidden || !c.hidden)
                    array.add(c);
            }
            return array;
        }
        return Collections.emptyList();
    }

    public List<Category> getChildren() {
        return children;
    }

    public List<Integer> getChildIds() {
        if (children != null && children.size() > 0) {
            List<Integer> array = new ArrayList<>(children.size());
            for (Category c : children) {
                array.add(c.categoryId);
            }
            return array;
        }
        return Collections.emptyList();
    }

    public Category.CategorySettings getConfig() {
        return config;
    }

    public boolean isRssSegue() {
        return getSegue() == ItemFlags.segue_rss;
    }

    public String getName() {
        return name;
    }

    public String getValidName() {
        return (isValid()) ? name : null;
    }

    /**
     * Returns the "$LOGO$" marker instead of the name when the segue allows a logo title and the
     * fragment enables it. Returns null for an invalid category.
     */
    public String getLabel(MallcommFragment fp) {
        if (isValid()) {
            return (getSegue().allowsLogoTitle() && fp.getCategoryInfo().isLogoTitleEnabled())
                    ? "$LOGO$"
                    : name;
        }
        return null;
    }

    public int getPolicyId() {
        return policyId;
    }

    public AttachmentRules getQuickShare() {
        return quickShare;
    }

    public String getNameOrDefault(TitleProvider fp) {
        return isValid() ? name : fp.getFallbackTitle();
    }

    public String getType() {
        return type;
    }

    public boolean hasName() {
        return name.length() > 0;
    }

    public boolean hasPolicy() {
        return policyId > 0;
    }

    /**
     * A zero id never passes, and a negative id passes only when the segue allows it. A blank name
     * or type fails regardless of the id.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(name)
                && StringUtils.isNotBlank(type)
                && (categoryId > 0 || (categoryId < 0 && getSegue().allowsNegativeId()));
    }

    /**
     * Read-only view of the settings, implemented by CategoryConfig and returned by getConfig.
     */
    public interface CategorySettings {

        String getLoyaltyCentre();

        boolean isGroupShare();

        String toJsonString();

        boolean isRefinable();

        FeedSource getFeedSource();

        int getItemLimit();

        List<String> getTagValues();
    }
}
