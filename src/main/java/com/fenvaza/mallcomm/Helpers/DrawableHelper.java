package com.fenvaza.mallcomm.Helpers;

import android.graphics.drawable.Drawable;

public class DrawableHelper {
    /** Colours the drawable itself, in place, with the given colour. */
    public static void applyTint(Drawable drawable, int colour) {
        // Drawables loaded from one resource can share state, so this may recolour others too.
        drawable.setTint(colour);
    }
}
