/*
 * Holds the profile header's colours and avatar timestamp, starting from fixed defaults.
 * updateFrom overwrites them from a JSON object, passing each current value as the default.
 * MenuConfig.fromJson fills it this way, and equality and hashing cover all six fields, so two
 * configs compare by content.
 */
package com.fenvaza.mallcomm.menu;

import android.graphics.Color;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class ProfileHeader {
    public int iconsColour = Color.BLACK;
    public int headerTitleColour = Color.BLACK;
    public int separatorColour = DEFAULT_SEPARATOR_COLOUR;
    public int textColour = Color.BLACK;
    public int backgroundColour = Color.WHITE;
    public long avatarTimestamp;

    public ProfileHeader updateFrom(JSONObject json) {
        // A null object leaves every field unchanged, and the method returns this either way.
        if  (json != null) {
            this.iconsColour = JsonApiClient.optColorOrDefault(json, "icons_colour", iconsColour);
            this.headerTitleColour = JsonApiClient.optColorOrDefault(json, "header_title_colour", headerTitleColour);
            this.separatorColour = JsonApiClient.optColorOrDefault(json, "separating_line_colour", separatorColour);
            // This key is spelt "text_color", unlike the other "_colour" keys, so the server data
            // must use that spelling.
            this.textColour = JsonApiClient.optColorOrDefault(json, "text_color", textColour);
            this.backgroundColour = JsonApiClient.optColorOrDefault(json, "background_colour",backgroundColour);
            // Checked with has(), so a missing key keeps the previous timestamp, which starts at
            // 0.
            this.avatarTimestamp = json.has("avatar_timestamp") ? JsonApiClient.optTimestamp(json, "avatar_timestamp") : avatarTimestamp;
        }

        return this;
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof ProfileHeader) {
            ProfileHeader other = (ProfileHeader) o;
            if (!ObjectsCompat.equals(iconsColour, other.iconsColour)) return false;
            if (!ObjectsCompat.equals(headerTitleColour, other.headerTitleColour)) return false;
            if (!ObjectsCompat.equals(separatorColour, other.separatorColour)) return false;
            if (!ObjectsCompat.equals(textColour, other.textColour)) return false;
            if (!ObjectsCompat.equals(backgroundColour, other.backgroundColour)) return false;
            if (!ObjectsCompat.equals(avatarTimestamp, other.avatarTimestamp)) return false;

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(iconsColour, headerTitleColour, separatorColour, textColour, backgroundColour, avatarTimestamp);
    }

    /**
     * Static, so it is set when the class loads, before any instance field copies it, even though
     * it is declared last.
     */
    public static final int DEFAULT_SEPARATOR_COLOUR = Color.argb(0xFF, 0xF6, 0xF4, 0xF7);
}
