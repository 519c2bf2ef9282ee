package com.fenvaza.mallcomm.items.views;

/**
 * An icon with an off and an on state: each state's drawable and colour.
 */
public class IconStyle {
    /**
     * The plain fields are the off state; the Full fields are the on state.
     */
    public final int icon;
    public final int iconFull;
    public final int colour;
    public final int colourFull;

    public IconStyle(int icon, int iconFull, int colour, int colourFull) {
        this.icon = icon;
        this.iconFull = iconFull;
        this.colour = colour;
        this.colourFull = colourFull;
    }

}
