/*
 * Models one action tile parsed from JSON, holding normal and alternate titles, icons and values
 * that the getters choose between using two state flags. When active is set they return the
 * alternate title, icon and value; when highlighted is set and active is not, the title becomes
 * the limit title. refreshState sets both flags for RSVP tiles from the attendance API, and
 * parseList builds an unmodifiable list that skips null elements.
 */
package com.fenvaza.mallcomm.menu;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.responses.AttendanceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tile {
    private int id;
    private String key = "";
    private boolean active = false;
    private boolean highlighted = false;

    private String title = "";
    private String titleAlt;    // controlled by active flag
    private String titleLimit;  // controlled by highlight flag

    private ItemType type = ItemType.none;

    private String icon = "";
    private String iconAlt;     // controlled by active flag

    private String value = "";
    private String valueAlt;    // controlled by active flag

    /**
     * Each channel starts at 0 until the constructor reads "colors".
     */
    public Colours colours = new Colours();

    private JSONObject data;

    public static class Colours {
        int icon;
        int background;
        int text;

        public int getBackground() {
            return this.background;
        }

        public int getIcon() {
            return this.icon;
        }

        public int getText() {
            return this.text;
        }
    }

    /**
     * Null or empty arrays give the shared empty list; null elements are skipped, so the result
     * may be shorter than the array.
     */
    public static List<Tile> parseList(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<Tile> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonApiClient.getJsonObjectAt(array, i);
                if (object != null) {
                    list.add(new Tile(object));
                }
            }
            return Collections.unmodifiableList(list);
        }
        return Collections.emptyList();
    }

    /**
     * Each lookup falls back to the field initialiser or to the primary value read just before it,
     * so a tile titled "Book" with no "title_alt" shows "Book" in both states.
     */
    public Tile(JSONObject object) {
        this.id = JsonApiClient.optIntOrDefault(object, "id", this.id);
        this.key = JsonApiClient.optTrimmedString(object, "key", this.key);

        this.type = ItemType.parse(JsonApiClient.optTrimmedString(object, "type", this.type.toString()));
        this.data = JsonApiClient.optJsonObject(object, "data");

        this.title = JsonApiClient.optTrimmedString(object, "title", this.title);
        this.titleAlt = JsonApiClient.optTrimmedString(object, "title_alt", this.title);
        // title_limit, value and value_alt come from the nested "data" object, not the tile
        // object, and fall back to the title or value.
        this.titleLimit = JsonApiClient.optTrimmedString(this.data, "title_limit", this.title);

        this.icon = JsonApiClient.optTrimmedString(object, "icon", this.icon);
        this.iconAlt = JsonApiClient.optTrimmedString(object, "icon_alt", this.icon);

        this.value = JsonApiClient.optTrimmedString(this.data, "value", this.value);
        this.valueAlt = JsonApiClient.optTrimmedString(this.data, "value_alt", this.value);

        // The colour channels start at 0, so falling back to them gives an icon colour with alpha
        // 0, which clears both icons below.
        JSONObject colors = JsonApiClient.optJsonObject(object, "colors");
        this.colours.text = JsonApiClient.optColorOrDefault(colors, "text", this.colours.text);
        this.colours.background = JsonApiClient.optColorOrDefault(colors, "background", this.colours.background);
        this.colours.icon = JsonApiClient.optColorOrDefault(colors, "icon", this.colours.icon);
        // a fully transparent icon colour hides the icon
        if (Color.alpha(this.colours.icon) == 0) {
            this.icon = "";
            this.iconAlt = "";
        }
    }

    public Colours getColours() {
        return colours;
    }

    public JSONObject getData() {
        return this.data;
    }

    public String getValue() {
        return this.active ? this.valueAlt : this.value;
    }

    public String getIcon() {
        return this.active ? this.iconAlt : this.icon;
    }

    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public String getTitle() {
        // Active wins over highlighted: an active, highlighted tile shows titleAlt, and titleLimit
        // appears only when the tile is highlighted and not active.
        return this.active ? this.titleAlt : (this.highlighted ? this.titleLimit : this.title);
    }

    public boolean isActive() {
        return this.active;
    }

    public ItemType getType() {
        return this.type;
    }

    /**
     * Tests the same string getIcon returns, so it is false once a transparent icon colour has
     * emptied both icons.
     */
    public boolean hasIcon() {
        return this.active ? (this.iconAlt.length() > 0) : (this.icon.length() > 0);
    }

    /**
     * Only segue_rsvp tiles change. The request runs through execute() and its result is used at
     * once; a failed call, or one with no data, leaves both flags as they were.
     */
    public void refreshState(StreamItem item) {
        switch (getType()) {
            case segue_rsvp:
                ApiResult<AttendanceResponse> result = Api.StreamsRemote.getAttendance(item).execute();
                if (result.isSuccess() && result.getData() != null) {
                    this.active = result.getData().isAttending();
                    this.highlighted = result.getData().isLimitReached();
                }
                break;
        }
    }

    public enum ItemType {
        none, segue_web_action,
        segue_dial, segue_rsvp, segue_qr_code,
        segue_stream_review, segue_add_to_calendar, segue_product_order;

        /**
         * Matching is case-sensitive; null or unknown text gives none, and the exception is
         * dropped without logging.
         */
        public static ItemType parse(String s) {
            try {
                return valueOf(s);
            } catch (Exception e) {
                // unknown types fall back to none
            }
            return none;
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
