/*
 * Builds star icon styles: a default one using the star drawables and the favourites colours, or
 * one tinted with a stream item's row colour.
 */
package com.fenvaza.mallcomm.items.views;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.model.StreamItem;

public class FavouriteStarStyle extends IconStyle {
    public FavouriteStarStyle() {
        this(R.drawable.star, R.drawable.star_full,
                MallcommApplication.getColourResource(R.color.favouritesStarColor),
                MallcommApplication.getColourResource(R.color.favouritesStarFullColor));
    }

    /**
     * The row colour is used only when the category's segue has custom colours and the row colour
     * is not -1; it then tints the empty and full star alike, otherwise the default colours apply.
     */
    public static FavouriteStarStyle forItem(Category category, StreamItem streamItem) {
        if (category.getSegue().hasCustomColours()) {
            int rowColour = streamItem.getRowColour();
            if (rowColour != -1) {
                return new FavouriteStarStyle(rowColour, rowColour);
            }
        }

        return new FavouriteStarStyle();
    }

    public static FavouriteStarStyle forList(Store item) {
        return new FavouriteStarStyle();
    }

    public FavouriteStarStyle(int icon, int iconFull, int colour, int colourFull) {
        super(icon, iconFull, colour, colourFull);
    }

    /**
     * Keeps the default star drawables and changes only the two colours.
     */
    public FavouriteStarStyle(int colour, int colourFull) {
        this(R.drawable.star, R.drawable.star_full, colour, colourFull);
    }
}
