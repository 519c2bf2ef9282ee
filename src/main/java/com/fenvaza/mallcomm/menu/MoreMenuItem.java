/*
 * Models one entry in the more menu: its action, label, colours, icon name and badge settings.
 * fromJson reads these from a JSON object, or fixed factories build favourites, logout, profile,
 * notifications and settings entries. performAction and isVisibleTo both defer to the action, and
 * the badge number comes from the badge count manager according to the action type. MenuSection
 * reuses these fields through the copy constructor, so a header item becomes a section's heading.
 */
package com.fenvaza.mallcomm.menu;

import android.graphics.Color;

import androidx.core.util.ObjectsCompat;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Badging.BadgeCache;
import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.MallcommApplication;

import org.json.JSONObject;

public class MoreMenuItem extends MenuEntry {
    /**
     * Position in the source menu_items array; 0 for factory items.
     */
    private int index;
    private Action action;
    private TitleText text;
    private int textColour;
    private String icon;
    private int iconColour;
    private BadgeConfig badgeConfig;

    /**
     * Defaults for the factories and fromJson: an empty action and label, black text and icon, new
     * badge settings, and no icon name, so icon stays null.
     */
    MoreMenuItem() {
        this.index=0;
        this.action = Action.EMPTY;
        this.text = TitleText.empty();
        this.textColour = Color.BLACK;
        this.iconColour = Color.BLACK;
        this.badgeConfig = new BadgeConfig();
    }

    /** Copy-constructor */
    MoreMenuItem(MoreMenuItem source) {
        // A shallow copy: the action, label and badge settings are shared with the source, not
        // duplicated.
        this.index = source.index;
        this.action = source.action;
        this.text = source.text;
        this.textColour = source.textColour;
        this.icon = source.icon;
        this.iconColour = source.iconColour;
        this.badgeConfig = source.badgeConfig;
    }

    static MoreMenuItem createFavourites() {
        MoreMenuItem i = new MoreMenuItem();
        i.text = new TitleText(MallcommApplication.getStringResource(R.string.action_favourites));
        i.action = new Action(ActionType.FAVOURITES);
        i.icon = "IconStar.png";
        return i;
    }
    static MoreMenuItem createLogout() {
        MoreMenuItem i = new MoreMenuItem();
        i.text = new TitleText(MallcommApplication.getStringResource(R.string.action_logout));
        i.action = new Action(ActionType.LOGOUT);
        i.icon = "IconPower.png";
        return i;
    }
    static MoreMenuItem createMyProfile() {
        MoreMenuItem i = new MoreMenuItem();
        i.text = new TitleText(MallcommApplication.getStringResource(R.string.fragment_title_my_profile));
        i.action = new Action(ActionType.MY_PROFILE);
        i.icon = "IconPerson.png";
        return i;
    }
    static MoreMenuItem createNotifications() {
        MoreMenuItem i = new MoreMenuItem();
        i.text = new TitleText(MallcommApplication.getStringResource(R.string.notifications));
        i.action = new Action(ActionType.NOTIFICATIONS);
        i.icon = "IconNotifications2.png";
        return i;
    }
    static MoreMenuItem createSettings() {
        MoreMenuItem i = new MoreMenuItem();
        i.text = new TitleText(MallcommApplication.getStringResource(R.string.title_activity_settings));
        i.action = new Action(ActionType.SETTINGS);
        i.icon = "IconFacilities.png";
        return i;
    }

    /**
     * A null object gives null, which MenuConfig.fromJson skips.
     */
    public static MoreMenuItem fromJson(JSONObject json, int index) {
        if (json != null) {
            MoreMenuItem item = new MoreMenuItem();
            item.index = index;
            item.action = Action.fromJson(json);
            item.text = new TitleText(JsonApiClient.optString(json,"text"));
            item.textColour = JsonApiClient.optColorOrDefault(json, "text_colour", Color.BLACK);
            item.icon = JsonApiClient.optString(json, "icon");
            item.iconColour = JsonApiClient.optColorOrDefault(json, "icon_colour", Color.BLACK);
            item.badgeConfig = BadgeConfig.from(json);
            return item;
        }


        return null;
    }

    public String getIcon() {
        // The literal "none" means no icon and maps to an empty string. Any other value, including
        // null, is returned as it is.
        if ("none".equals(icon)) { return ""; }

        return icon;
    }

    public TitleText getLabel() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MoreMenuItem) {
            MoreMenuItem other = (MoreMenuItem) o;
            // Every field takes part, including the array index, so the same JSON at two positions
            // gives unequal items. hashCode uses the same fields.
            if (!ObjectsCompat.equals(index, other.index)) return false;
            if (!ObjectsCompat.equals(action, other.action)) return false;
            if (!ObjectsCompat.equals(text, other.text)) return false;
            if (!ObjectsCompat.equals(textColour, other.textColour)) return false;
            if (!ObjectsCompat.equals(icon, other.icon)) return false;
            if (!ObjectsCompat.equals(iconColour, other.iconColour)) return false;
            if(!ObjectsCompat.equals(badgeConfig, other.badgeConfig))return false;

            return true;
        }

        return false;
    }

    /**
     * Visibility is decided by whether this item's action can be performed; nothing is run.
     */
    public boolean isVisibleTo(NavigationTarget parent) {
        return action.canPerform();
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(index, action, text, textColour, icon, iconColour, badgeConfig);
    }

    public Action getAction() { return action; }

    @Override
    public boolean performAction(NavigationTarget target) {
        // Delegates to the action, passing this item and the target, and returns the action's
        // result.
        return action.performFor(this, target);
    }

    public BadgeConfig getBadgeConfig() { return badgeConfig; }

    /** Badge count shown on this item, 0 if none. */
    public int getBadgeCount() {
        // A picked item with a positive category id shows that category's count, home and
        // dashboard items show the total, and every other item shows 0.
        if (action.type == ActionType.PICKED && action.categoryId > 0) {
            return BadgeCountManager.getInstance().getBadgeCount(BadgeCache.sourceFor(true), action.categoryId);
        }

        if (action.type == ActionType.HOME || action.type == ActionType.DASHBOARD) {
            return BadgeCountManager.getInstance().getTotalFor(BadgeCache.sourceFor(false));
        }

        return 0;
    }

    public int getIconColour() {
        return iconColour;
    }

    public int getTextColour() {
        return textColour;
    }

    /** A header item starts a new section. */
    public boolean isHeader() {
        // MenuConfig.fromJson uses this to start a new section.
        return action.type == ActionType.HEADER;
    }

    /**
     * Used by the section factories to set a heading.
     */
    void setLabel(TitleText title) {
        this.text = title;
    }
}
