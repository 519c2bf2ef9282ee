/*
 * Chooses the layout flag for a segue section. parse ignores case and surrounding space and falls
 * back to segue1 for any unrecognised name, and segue1 also takes the default layout branch.
 */
package com.fenvaza.mallcomm.movies;

import com.fenvaza.mallcomm.Helpers.ItemFlags;

public enum SegueType {
    segue1, segue_carousel;

    public ItemFlags getLayout() {
        switch (this) {
            case segue_carousel:
                return ItemFlags.segue_carousel;
            default:
                return ItemFlags.segue1;
        }
    }

    public static SegueType parse(String s) {
        switch(s.trim().toLowerCase()) {
            case "segue_carousel": return segue_carousel;
            case "segue1": return segue1;
        }
        return segue1;
    }
}
