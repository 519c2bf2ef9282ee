/*
 * Describes one tab read from a JSON object: its action, tab and navigation labels, active and
 * inactive colours for background, icon and indicator line, badge settings and line placement.
 * parseList turns a JSON array into tabs and numbers them by their position among the entries that
 * parsed. createHome builds a minimal tab with a HOME action for use when no configuration is
 * present. getBadgeCount chooses a badge source from the action type and asks the
 * BadgeCountManager singleton for the count. fromJson sets the public fields directly, and equals
 * and hashCode cover all fourteen of them.
 */
package com.fenvaza.mallcomm.menu;

import static com.fenvaza.mallcomm.Helpers.JsonApiClient.getJsonObjectAt;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optBoolean;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optColorOrDefault;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optString;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optTrimmedString;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Badging.BadgeCache;
import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.ColorUtils;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab extends MenuEntry {

    /**
     * Starts as Action.EMPTY, so a Tab made without JSON still has a non-null action for
     * performAction and getBadgeCount.
     */
    @NonNull
    public Action action = Action.EMPTY;

    /**
     * Position among the successfully parsed tabs; TabConfig copies it into its selectedIndex for
     * the primary tab.
     */
    public int index;

    public String tabLabel;

    /**
     * fromJson always sets this, but createHome leaves it null, so getLabel can return null.
     */
    @Nullable
    public TitleText navLabel;

    public boolean primary;

    @ColorInt
    public int activeBackgroundColour;

    @ColorInt
    public int inactiveBackgroundColour;

    @Nullable
    public String icon;

    @ColorInt
    public int activeIconColour;

    @ColorInt
    public int inactiveIconColour;

    @NonNull
    public BadgeConfig badgeConfig;

    @NonNull
    public Placement linePosition;

    @ColorInt
    public int activeLineColour;

    @ColorInt
    public int inactiveLineColour;

    /**
     * Only the action and the icon are set here; labels stay null and every colour stays 0, which
     * as an ARGB value is fully transparent.
     */
    static Tab createHome() {
        Tab result = new Tab();

        result.action = new Action(ActionType.HOME);
        result.icon = "IconBuilding4.png";

        return result;
    }

    /**
     * Sets badgeConfig and linePosition here so both are non-null even on a Tab made without JSON.
     */
    public Tab() {
        badgeConfig = new BadgeConfig();
        linePosition = Placement.TOP;
    }

    @Nullable
    public static Tab fromJson(@Nullable JSONObject jsonObject, int index) {
        // A null object gives null, which parseList skips without using up an index.
        if (jsonObject == null) return null;
        Tab result = new Tab();

        result.index = index;
        // The action is read from the tab object's own keys, not from a nested object.
        result.action = Action.fromJson(jsonObject);

        result.tabLabel = optString(jsonObject, "tab_label");
        // The navigation label combines the "nav_label" text with the "nav_image" value.
        result.navLabel = new TitleText(optString(jsonObject, "nav_label"), optString(jsonObject, "nav_image"));
        result.primary = optBoolean(jsonObject, "primary");

        // Background colours fall back to opaque black; icon and line colours fall back to opaque
        // white, with the inactive ones made more transparent through withAlpha(Color.WHITE, 150).
        result.activeBackgroundColour = optColorOrDefault(jsonObject, "active_background_colour", Color.BLACK);
        result.inactiveBackgroundColour = optColorOrDefault(jsonObject, "inactive_background_colour", Color.BLACK);

        result.icon = optString(jsonObject, "icon");
        result.activeIconColour = optColorOrDefault(jsonObject, "active_icon_colour", Color.WHITE);
        result.inactiveIconColour = optColorOrDefault(jsonObject, "inactive_icon_colour", ColorUtils.withAlpha(Color.WHITE, 150));

        // Fills in the BadgeConfig instance created by the constructor rather than replacing it.
        result.badgeConfig.populate(jsonObject);

        // A missing key falls back to TOP's own key, so an absent "line_position" gives
        // Placement.TOP; surrounding whitespace is trimmed first.
        result.linePosition = Placement.fromKey(optTrimmedString(jsonObject, "line_position", Placement.TOP.key));
        result.activeLineColour = optColorOrDefault(jsonObject, "active_line_colour", Color.WHITE);
        result.inactiveLineColour = optColorOrDefault(jsonObject, "inactive_line_colour", ColorUtils.withAlpha(Color.WHITE, 150));
        return result;
    }
    @NonNull
    public static List<Tab> parseList(JSONArray jsonArray) {
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {

                List<Tab> result = new ArrayList<Tab>(length);
                // nextIndex rises only when a tab is added, so skipped entries leave no gaps: for
                // three elements where the second gives null, the tabs get indices 0 and 1.
                int nextIndex = 0;
                for (int i = 0; i < length; ++i) {
                    JSONObject tabJson = getJsonObjectAt(jsonArray, i);
                    Tab tabItem = Tab.fromJson(tabJson, nextIndex);
                    if (tabItem != null) {
                        result.add(tabItem);
                        ++nextIndex;
                    }
                }
                return result;
            }
        }
        // A null or empty array gives the immutable empty list, so callers must not add to the
        // result.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public String getIcon() {
        // The string "none" is reported as an empty icon; a null icon is returned as null.
        return "none".equals(icon) ? "" : icon;
    }

    @Nullable
    @Override
    public TitleText getLabel() {
        return navLabel;
    }

    public boolean performAction(@NonNull NavigationTarget target) {
        return action.performFor(this, target);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Tab) {
            Tab other = (Tab) obj;
            // index takes part in equality, so the same tab at a different position is not equal.
            if (!ObjectsCompat.equals(this.index, other.index)) return false;
            if (!ObjectsCompat.equals(this.action, other.action)) return false;
            if (!ObjectsCompat.equals(this.tabLabel, other.tabLabel)) return false;
            if (!ObjectsCompat.equals(this.navLabel, other.navLabel)) return false;
            if (!ObjectsCompat.equals(this.primary, other.primary)) return false;
            if (!ObjectsCompat.equals(this.activeBackgroundColour, other.activeBackgroundColour)) return false;
            if (!ObjectsCompat.equals(this.inactiveBackgroundColour, other.inactiveBackgroundColour)) return false;
            if (!ObjectsCompat.equals(this.icon, other.icon)) return false;
            if (!ObjectsCompat.equals(this.activeIconColour, other.activeIconColour)) return false;
            if (!ObjectsCompat.equals(this.inactiveIconColour, other.inactiveIconColour)) return false;
            if (!ObjectsCompat.equals(this.badgeConfig, other.badgeConfig)) return false;
            if (!ObjectsCompat.equals(this.linePosition, other.linePosition)) return false;
            if (!ObjectsCompat.equals(this.activeLineColour, other.activeLineColour)) return false;
            if (!ObjectsCompat.equals(this.inactiveLineColour, other.inactiveLineColour)) return false;
            return true;
        }
        return false;
    }

    public int getBadgeCount() {
        // A PICKED tab with a positive category gets that category's count from the source chosen
        // by true. HOME and DASHBOARD tabs get the total from the source chosen by false. Anything
        // else, including PICKED with category 0 or less, shows 0.
        if (action.type == ActionType.PICKED && action.categoryId > 0) {
            return BadgeCountManager.getInstance().getBadgeCount(BadgeCache.sourceFor(true), action.categoryId);
        }
        else if (action.type == ActionType.HOME || action.type == ActionType.DASHBOARD) {
            return BadgeCountManager.getInstance().getTotalFor(BadgeCache.sourceFor(false));
        }
        else {
            return 0;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(index, action, tabLabel, navLabel, primary, activeBackgroundColour, inactiveBackgroundColour, icon, activeIconColour, inactiveIconColour, badgeConfig, linePosition, activeLineColour, inactiveLineColour);
    }

    public String getTabLabel() {
        return tabLabel;
    }
}
