/*
 * Immutable choice pairing a key, which SelectionField publishes as the live value, with a value
 * used for lookup, plus an optional tag.
 */
package com.fenvaza.mallcomm.prelogin.fields;

public class SelectionOption {
    public final String key;
    public final String value;
    public final Object tag;

    public static SelectionOption getEmptyOption() {
        return new SelectionOption("");
    }

    public SelectionOption(String text) {
        this(text, text);
    }

    public SelectionOption(String key, String value) {
        this.key = key;
        this.value = value;
        this.tag = null;
    }

    public SelectionOption(String key, String value, Object tag) {
        this.key = key;
        this.value = value;
        this.tag = tag;
    }

    /**
     * Returns null when the tag is absent or not of the requested class.
     */
    public <T> T getTag(Class<T> clazz) {
        return clazz.isInstance(tag) ? clazz.cast(tag) : null;
    }
}
