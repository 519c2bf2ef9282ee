/*
 * Represents a menu entry built from one JSON object, reading its title, icon, text and icon
 * colours from a nested "colour" object, and an Action from a nested "action" object.
 * performAction passes the item itself to that action, and getLabel wraps the title in a new
 * TitleText on each call. equals and hashCode use the same five fields, so equal items always hash
 * alike.
 */
package com.fenvaza.mallcomm.menu;

import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optColorOrDefault;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optJsonObject;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optString;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.NavigationTarget;

import org.json.JSONObject;

public class MenuItem extends MenuEntry {

    private String title;

    @Nullable
    private String icon;

    @ColorInt
    private int textColour;

    @ColorInt
    private int iconColour;

    @NonNull
    private Action action;

    /**
     * Package-private, so only code in the menu package can build items from JSON.
     */
    MenuItem(@NonNull JSONObject jsonObject) {
        title = optString(jsonObject, "title");

        icon = optString(jsonObject, "icon");

        JSONObject jsonColour = optJsonObject(jsonObject, "colour");
        // Both colours fall back to opaque black when the "colour" object or its key gives no
        // colour.
        textColour = optColorOrDefault(jsonColour, "text", Color.BLACK);
        iconColour = optColorOrDefault(jsonColour, "icon", Color.BLACK);

        // Unlike Tab and Announcement, the action comes from a nested "action" object rather than
        // from the item's own top-level keys.
        action = Action.fromJson(optJsonObject(jsonObject, "action"));
    }

    @Nullable
    @Override
    public String getIcon() {
        return icon;
    }

    @NonNull
    @Override
    public TitleText getLabel() {
        return new TitleText(title);
    }

    public boolean performAction(@NonNull NavigationTarget target) {
        // Passing this lets the action see which entry triggered it.
        return action.performFor(this, target);
    }

    @ColorInt
    public int getIconColour() {
        return iconColour;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (obj instanceof MenuItem) {
            MenuItem other = (MenuItem) obj;
            if (!ObjectsCompat.equals(this.title, other.title)) return false;
            if (!ObjectsCompat.equals(this.icon, other.icon)) return false;
            // The int colours are boxed for ObjectsCompat.equals, and Integer equality compares
            // values, so this acts as a plain == test.
            if (!ObjectsCompat.equals(this.iconColour, other.iconColour)) return false;
            if (!ObjectsCompat.equals(this.textColour, other.textColour)) return false;
            if (!ObjectsCompat.equals(this.action, other.action)) return false;
            return true;
        }
        return false;
    }

    @ColorInt
    public int getTextColour() {
        return textColour;
    }

    public boolean hasIcon() {
        // An empty icon string counts as having no icon.
        return icon.length() > 0;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, which keeps the equals/hashCode contract.
        return ObjectsCompat.hash(title, icon, iconColour, textColour, action);
    }
}
