/*
 * Holds one dashboard tile read from JSON: its text, image, icon, four colours, action and grid
 * rectangle. parse fills every field in one pass. The grid manager later reads the coordinates and
 * spans to size the tile, and reads the image flag to choose its layout. Start and end coordinates
 * are inclusive cell indexes that begin at 0.
 */
package com.fenvaza.mallcomm.dashboard;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.AppFlavors;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardItem {
    private static String logTag = "DashboardItem";
    int iconColour;
    int iconBackgroundColour;
    int backgroundColour;
    int textColour;
    String title;
    String imageUrl;
    String icon;
    DashboardAction action;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public static DashboardItem parse(JSONObject o) throws JSONException{
        DashboardLog.log(logTag, "parseJSON");
        DashboardItem item = new DashboardItem();

        item.title= JsonApiClient.optString(o, "title");
        item.imageUrl= JsonApiClient.optString(o, "img");
        item.icon= JsonApiClient.optString(o, "icon");

        // getJSONObject throws JSONException when "colour", "action", "start" or "end" is absent,
        // so each tile must carry all four objects; only the keys inside them may be missing.
        JSONObject colour = o.getJSONObject("colour");
        // Missing colour keys fall back to a white icon, a black icon background, a light grey
        // tile and black text.
        item.iconColour = JsonApiClient.optColorOrDefault(colour,"icon", Color.WHITE);
        item.iconBackgroundColour = JsonApiClient.optColorOrDefault(colour,"icon_background", Color.BLACK);
        item.backgroundColour= JsonApiClient.optColorOrDefault(colour,"background", Color.LTGRAY);
        item.textColour= JsonApiClient.optColorOrDefault(colour,"text", Color.BLACK);

        item.action = DashboardAction.parse(o.getJSONObject("action"));

        JSONObject start = o.getJSONObject("start");
        item.startX = JsonApiClient.optIntOrZero(start, "x");
        item.startY = JsonApiClient.optIntOrZero(start, "y");

        JSONObject end = o.getJSONObject("end");
        item.endX = JsonApiClient.optIntOrZero(end, "x");
        item.endY = JsonApiClient.optIntOrZero(end, "y");


        // Clearing the URL makes hasImage false, so for this variant the grid manager builds the
        // no-image layout.
        if (AppFlavors.isVariant16()) item.imageUrl = "";

        return item;
    }

    public DashboardAction getAction() {
        return action;
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public int getIconBackgroundColour() {
        return iconBackgroundColour;
    }

    public int getIconColour() {
        return iconColour;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRowSpan() {
        // The span is inclusive: start y 1 and end y 2 give 2 rows, and equal start and end give
        // 1.
        return endY - startY +1;
    }

    public int getColumnSpan() {
        return endX - startX +1;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getTextColour() {
        return textColour;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasIcon() {
        return (icon != null && icon.length() > 0);
    }

    public boolean hasImage() {
        return (imageUrl != null && imageUrl.length() > 0);
    }
}
