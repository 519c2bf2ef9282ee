/*
 * Turns colour text into an Android colour int, or null on any failure. It accepts rgb()/rgba() or
 * bare comma lists, short #RGB and #ARGB hex expanded to full length, and anything else
 * Color.parseColor accepts.
 */
package com.fenvaza.mallcomm.util;

import android.graphics.Color;

public class ColorParser {

    public static Integer parseColor(String colorString) {
        try {
            // Null input throws here and is caught, giving null.
            colorString = colorString.toLowerCase().trim();

            if (colorString.startsWith("rgb(")) {
                // "rgb(255, 0, 0)" becomes "255,0,0" for the comma branch.
                colorString = colorString.replace("rgb(", "").replace(")", "").replace(" ", "");
            } else if (colorString.startsWith("rgba(")) {
                colorString = colorString.replace("rgba(", "").replace(")", "").replace(" ", "");
            }

            // Any comma text is treated as components. A count other than 3 or 4 falls through to
            // Color.parseColor, which rejects it, giving null.
            if (colorString.contains(",")) {
                String[] split = colorString.split(",");
                if (split.length == 3) {
                    // Three components get full opacity, 255.
                    return Color.argb(255,
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            Integer.parseInt(split[2])
                    );
                } else if (split.length == 4) {
                    return Color.argb(
                            Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]),
                            Integer.parseInt(split[2]),
                            Integer.parseInt(split[3])
                    );
                }
            } else if (colorString.startsWith("#")) {
                if (colorString.length() == 4) {
                    // #DDD
                    char c1 = colorString.charAt(1);
                    char c2 = colorString.charAt(2);
                    char c3 = colorString.charAt(3);

                    // "#abc" becomes "#aabbcc".
                    colorString = "#" + c1 + c1 + c2 + c2 + c3 + c3;

                } else if (colorString.length() == 5) {
                    // #DDDD
                    char c1 = colorString.charAt(1);
                    char c2 = colorString.charAt(2);
                    char c3 = colorString.charAt(3);
                    char c4 = colorString.charAt(4);

                    // "#8abc" becomes "#88aabbcc", which Color.parseColor reads as alpha 0x88
                    // followed by red, green and blue.
                    colorString = "#" + c1 + c1 + c2 + c2 + c3 + c3 + c4 + c4;
                }
            }


            // Empty text returns null without calling Color.parseColor.
            if (colorString.length() > 0) {
                return Color.parseColor(colorString);
            }
        } catch (Exception e) {

        }
        return null;
    }

}
