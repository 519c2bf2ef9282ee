/*
 * Holds the parsed tab bar: the list of tabs, its modification timestamp and the index of the tab
 * marked primary. parse builds it from a response body, returning null when the body has no "tabs"
 * key or when parsing throws. createDefault supplies a single home tab. findTab and hasTab search
 * the list by action type, and getTab reads by position.
 */
package com.fenvaza.mallcomm.menu;

import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optJsonArray;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optTimestamp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TabConfig {

    private long modifiedDate;

    @NonNull
    private List<Tab> tabs = Collections.emptyList();

    /**
     * Stays 0 when no tab is marked primary.
     */
    private int selectedIndex;

    @Nullable
    public static TabConfig parse(JSONObject body) {
        try {
            // Callers get null both for a missing "tabs" key and for a failed parse, and cannot
            // tell the two apart.
            if (body == null || !body.has("tabs")) return null;
            TabConfig result = new TabConfig();

            result.modifiedDate = optTimestamp(body, "modified_date");

            result.tabs = Tab.parseList(optJsonArray(body, "tabs"));
            // The last primary tab wins: if the tabs at indices 0 and 2 are both primary,
            // selectedIndex ends as 2.
            for (Tab tab : result.tabs) {
                if (tab.primary) {
                    result.selectedIndex = tab.index;
                }
            }
            return result;
        }
        catch (Exception ex) {
            // Any exception during parsing is logged and turned into a null result rather than
            // thrown.
            MallcommApplication.logException(ex);
        }
        return null;
    }

    public TabConfig() {
    }

    public static TabConfig createDefault() {
        TabConfig result = new TabConfig();

        // A mutable list is needed here because the next line adds to it; the field's default
        // empty list would reject the add.
        result.tabs = new ArrayList<Tab>();
        result.tabs.add(Tab.createHome());

        return result;
    }

    public void reset() {
    }
    @Nullable
    public Tab findTab(@Nullable ActionType actionType) {
        // Linear scan returning the first match; a null actionType matches a tab whose action type
        // is null.
        for (Tab candidate : tabs) {
            if (candidate.action.type == actionType) return candidate;
        }
        return null;
    }
    public int getTabCount() {
        return tabs.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TabConfig) {
            TabConfig other = (TabConfig) obj;
            // The modified date is part of equality, so identical tabs with different timestamps
            // make unequal configs.
            if (!ObjectsCompat.equals(this.modifiedDate, other.modifiedDate)) return false;
            if (!ObjectsCompat.equals(this.tabs, other.tabs)) return false;
            if (!ObjectsCompat.equals(this.selectedIndex, other.selectedIndex)) return false;
            return true;
        }
        return false;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(modifiedDate, tabs, selectedIndex);
    }

    public boolean hasTab(@Nullable ActionType actionType) {
        return findTab(actionType) != null;
    }
}
