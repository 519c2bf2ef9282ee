/*
 * Names three ways a marker can be drawn. parse matches only the exact lowercase strings and gives
 * the caller's default for null or unknown input such as "Dot".
 */
package com.fenvaza.mallcomm.menu;

public enum MarkerStyle {
    NUMBER("number"),
    DOT("dot"),
    NONE("none");

    public static MarkerStyle parse(String raw, MarkerStyle defaultValue) {
        if (raw != null) {
            switch (raw) {
                case "number":
                    return NUMBER;
                case "dot":
                    return DOT;
                case "none":
                    return NONE;
            }
        }
        return defaultValue;
    }

    // the key is not kept
    MarkerStyle(String name) {

    }
}
