/*
 * Holds one image URL read from the "src" key of a JSON object, with a shared EMPTY instance for
 * when there is none.
 */
package com.fenvaza.mallcomm.menu;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public class ImageSource {
    public static final ImageSource EMPTY = new ImageSource();

    private final String src;

    public String getSrc() {
        return src;
    }
    /**
     * A source that is only whitespace counts as absent.
     */
    public boolean hasSrc() { return src.trim().length() > 0; }

    public ImageSource(JSONObject json) {
        src = JsonApiClient.optTrimmedString(json, "src", "");
        JsonApiClient.optTrimmedString(json, "src_thumb", "");
    }


    // used to create EMPTY
    private ImageSource() {
        this.src = "";
    }
}
