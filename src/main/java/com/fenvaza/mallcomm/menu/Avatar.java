/*
 * Holds a user's avatar colours and profile image URL, filled from JSON by populate; a null object
 * leaves the field initialisers in place.
 */
package com.fenvaza.mallcomm.menu;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class Avatar {

    private int avatarColour = Color.WHITE;
    private int avatarTextColour = Color.BLACK;
    private String profileUrl = "";

    public static Avatar from(JSONObject obj) {
        Avatar avatar = new Avatar();
        avatar.populate(obj);
        return avatar;
    }

    public int getAvatarColour() {
        return avatarColour;
    }

    public String getProfileUrl() {
        return this.profileUrl;
    }

    public int getAvatarTextColour() {
        return this.avatarTextColour;
    }

    /**
     * When json is given, missing colours take the defaults passed here, a black background and
     * white text.
     */
    public Avatar populate(JSONObject json) {
        if (json != null) {
            JsonApiClient.optTimestamp(json, "timestamp");
            this.avatarColour = JsonApiClient.optColorOrDefault(json, "avatar_colour", Color.BLACK);
            this.avatarTextColour = JsonApiClient.optColorOrDefault(json, "avatar_text_colour", Color.WHITE);
            this.profileUrl = JsonApiClient.optString(json, "profile_url");
        }
        return this;
    }
}
