package com.fenvaza.mallcomm.Helpers;

/** Colour arithmetic of the app's bars. */
public class ColorUtils {
    /** The colour with its alpha replaced (0 transparent to 255 opaque). */
    public static int withAlpha(int colour, int alpha) {
        // Keeps the RGB bits and puts the low byte of alpha on top: 0xFF336699 with alpha 128
        // gives 0x80336699.
        return (colour & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
