/*
 * Describes how a menu badge is drawn: whether it shows, its marker style, the highest number
 * shown, and its background and text colours. populate lays JSON values over the current ones, and
 * equals compares all five fields.
 */
package com.fenvaza.mallcomm.menu;

import android.graphics.Color;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class BadgeConfig {

    private boolean enabled = false;
    public MarkerStyle type = MarkerStyle.NUMBER;
    public int maxNumber = 99;
    public int backgroundColour = Color.RED;
    public int textColour = Color.WHITE;

    /**
     * Package-private, so code outside the package gets instances through from().
     */
    BadgeConfig() {
    }

    public static BadgeConfig from(JSONObject obj) {
        BadgeConfig config = new BadgeConfig();
        config.populate(obj);
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

    BadgeConfig populate(JSONObject json) {
        if (json != null) {
            // Each lookup passes the current field as its fallback, so populating an already
            // filled config changes only the keys present in the new JSON.
            this.enabled = JsonApiClient.optBooleanOrDefault(json, "badge_enable", this.enabled);
            this.type = MarkerStyle.parse(JsonApiClient.optString(json, "badge_type"), this.type);
            this.maxNumber = JsonApiClient.optIntOrDefault(json, "badge_max_number", this.maxNumber);
            this.backgroundColour = JsonApiClient.optColorOrDefault(json, "badge_background_colour", this.backgroundColour);
            this.textColour = JsonApiClient.optColorOrDefault(json, "badge_text_colour", this.textColour);
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BadgeConfig) {
            BadgeConfig other = (BadgeConfig) o;

            if (!ObjectsCompat.equals(this.enabled, other.enabled)) return false;
            if (!ObjectsCompat.equals(this.type, other.type)) return false;
            if (!ObjectsCompat.equals(this.maxNumber, other.maxNumber)) return false;
            if (!ObjectsCompat.equals(this.backgroundColour, other.backgroundColour)) return false;
            if (!ObjectsCompat.equals(this.textColour, other.textColour)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only enabled, type and maxNumber; configs that differ just in colours share a hash,
        // and equals still tells them apart.
        return ObjectsCompat.hash(this.enabled, this.type, this.maxNumber);
    }
}
