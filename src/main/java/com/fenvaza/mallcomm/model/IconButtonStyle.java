/*
 * Holds how a category's icon button looks: icon name, icon, background and border colours, and
 * shape. One constructor reads overrides from JSON and keeps the category colour as a fallback for
 * a missing background. The other builds the style from the category alone. Both end with
 * applyShape, which lets one app variant switch every button to a rounded rectangle.
 */
package com.fenvaza.mallcomm.model;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.AppFlavors;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import org.json.JSONObject;

public class IconButtonStyle {

    public enum Shape {
        Circle,
        RoundedRect;
    }

    private String icon;
    private Integer iconColour;
    private Integer backgroundColour;
    private Shape shape;
    private Integer borderColour;
    private int fallbackColour;

    IconButtonStyle(Category category, JSONObject json) {
        this.fallbackColour = category.colour;
        this.icon = JsonApiClient.optTrimmedString(json, "icon", category.icon);
        this.iconColour = JsonApiClient.optColor(json, "icon_colour");
        this.backgroundColour = JsonApiClient.optColor(json, "background_colour");
        this.borderColour = JsonApiClient.optColor(json, "border_colour");
        this.shape = Shape.Circle;
        applyShape();
    }

    void applyShape() {
        if(AppFlavors.isVariant37()) {
            shape = Shape.RoundedRect;
        }
    }

    public int getBackgroundColour() {
        // An unset background falls back to the category colour captured at construction.
        return backgroundColour != null ? backgroundColour : fallbackColour;
    }

    public int getBorderColour() {
        // Gives 0 when no border colour was set.
        return borderColour != null ? borderColour : 0;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconColour() {
        return iconColour != null ? iconColour : MallcommApplication.getColourResource(R.color.buttonIconColor);
    }

    public Shape getShape() {
        return shape;
    }

    public IconButtonStyle(Category category) {
        this.iconColour = MallcommApplication.getColourResource(R.color.buttonIconColor);
        this.backgroundColour = category.colour;
        this.icon = category.icon;
        this.borderColour = null;
        this.shape = Shape.Circle;

        // In these variants the category colour moves from the fill to the border, and the
        // background is set to 0.
        if(AppFlavors.isVariant19() || AppFlavors.isVariant26()
                || AppFlavors.isVariant24() || AppFlavors.isVariant25()) {
            this.backgroundColour = 0x0;
            this.borderColour = category.colour;
        }

        applyShape();
    }
}
