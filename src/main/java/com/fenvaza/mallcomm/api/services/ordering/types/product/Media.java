/*
 * Holds a product's icon and image addresses read from JSON and picks which one to show.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.Jsonable;

import org.json.JSONObject;

public class Media implements Jsonable {
    private final String icon, image;

    public Media(final JSONObject object) {
        this.icon = JsonApiClient.optString(object, "icon");
        // The image may come from either the image or the picture key; toJson always writes it
        // back under image.
        this.image = JsonApiClient.optFirstStringOrEmpty(object, "image", "picture");
    }

    public String getUrl() {
        // Prefers the image. With only an icon, the icon is returned, and with neither the empty
        // icon string comes back.
        return !image.isEmpty() ? image : icon;
    }

    public boolean hasIcon() {
        return !icon.isEmpty();
    }

    public boolean hasImage() {
        return !image.isEmpty();
    }

    public boolean hasMedia() {
        return hasImage() || hasIcon();
    }

    @Override
    public Object toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("icon", icon);
            object.put("image", image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
